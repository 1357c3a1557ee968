// Stand-in for the Sunmi pay SDK's kernel, which binds the terminal's pay service. There is no pay
// service on this host: the kernel never connects and its card reader stays null.
package sunmi.paylib;

import android.content.Context;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

public class SunmiPayKernel {
    private static final SunmiPayKernel INSTANCE = new SunmiPayKernel();

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    public ReadCardOptV2 mReadCardOptV2;

    public static SunmiPayKernel getInstance() {
        return INSTANCE;
    }

    /** Binds the pay service; false, and no callback, when the terminal has none. */
    public boolean initPaySDK(Context context, ConnectCallback callback) {
        return false;
    }
}
