// Stand-in for the Sunmi pay SDK's constants: the card types a search asks for, as bit flags.
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {
    public enum CardType {
        MAGNETIC(1), IC(2), NFC(4);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
