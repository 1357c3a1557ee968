// Stand-in for the ZCS terminal's native bridge (com.zcs.SmartPosJni); the code only names the type.
package com.zcs;

public class SmartPosJni {
}
