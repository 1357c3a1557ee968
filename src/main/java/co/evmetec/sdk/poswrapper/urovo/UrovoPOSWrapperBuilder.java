/*
 * Collects a wrapper name and a smart-card mode. build then creates UrovoPOSWrapper on a Urovo
 * device, or UrovoPOSWrapperEmpty on any other, and copies the collected settings into the new
 * wrapper's package-private fields.
 */
package co.evmetec.sdk.poswrapper.urovo;

import android.content.Context;

public class UrovoPOSWrapperBuilder {

    private boolean cardReaderEnabled;
    private int smartCardMode;
    private String wrapperName;

    public UrovoPOSWrapperBuilder setWrapperName(final String name) {
        wrapperName = name;
        return this;
    }

    public UrovoPOSWrapperBuilder setSmartCardMode(final int mode) {
        smartCardMode = mode;
        // Any nonzero mode turns the reader on, and a later call with 0 leaves it on because the
        // flag is never cleared.
        if(mode != 0) {
            cardReaderEnabled = true;
        }
        return this;
    }

    /**
     * Each call makes a new wrapper. Unset values give a null name, mode 0 and the reader off.
     */
    public UrovoPOSWrapperAbs build(final Context context) {
        UrovoPOSWrapperAbs wrapper;
        if(UrovoPOSWrapperAbs.isUrovoDevice()) {
            wrapper = new UrovoPOSWrapper(context);
        } else {
            wrapper = new UrovoPOSWrapperEmpty();
        }
        wrapper.cardReaderEnabled = cardReaderEnabled;
        wrapper.name = wrapperName;
        wrapper.smartCardMode = smartCardMode;
        return wrapper;
    }

}
