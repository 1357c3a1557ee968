/*
 * Collects a label, a smart-card mode and a logging flag, then builds a SunmiPOSWrapper on a Sunmi
 * device or a SunmiPOSWrapperEmpty elsewhere. The same settings are copied into either one.
 */
package co.evmetec.sdk.poswrapper.sunmi;

import android.content.Context;

public class SunmiPOSWrapperBuilder {
    private String label;
    private int mode;
    private boolean logEnabled;
    private boolean forceDebug = false;

    public SunmiPOSWrapperBuilder withLabel(String label) {
        this.label = label;
        return this;
    }

    public SunmiPOSWrapperBuilder withMode(int mode) {
        this.mode = mode;
        // A non-zero mode turns logging on; mode 0 never turns it off, so logEnabled stays false
        // unless some call passed a non-zero mode.
        if (mode != 0) {
            this.logEnabled = true;
        }
        return this;
    }

    public SunmiPOSWrapperAbs build(Context context) {
        SunmiPOSWrapperAbs wrapper;
        if (SunmiPOSWrapperAbs.isSunmiDevice(context)) {
            wrapper = new SunmiPOSWrapper(context);
        } else {
            wrapper = new SunmiPOSWrapperEmpty();
        }

        wrapper.logEnabled = this.logEnabled;
        wrapper.ravKavConfig = this.label;
        wrapper.smartCardMode = this.mode;
        // No builder method changes forceDebug, so built wrappers always get false.
        wrapper.forceDebug = this.forceDebug;

        return wrapper;
    }

}
