/*
 * Collects a reader tag and a smart-card mode, then builds a PaxPOSWrapper when isPaxDevice
 * reports a PAX device and a PaxPOSWrapperEmpty otherwise. Either way it copies the tag, the mode
 * and the active flag into the result.
 */
package co.evmetec.sdk.poswrapper.pax;

import android.content.Context;

public class PaxPOSWrapperBuilder {

    private String tag;
    private int mode;
    private boolean enabled;

    public PaxPOSWrapperBuilder setTag(String tag) {

        this.tag = tag;
        return this;
    }

    public PaxPOSWrapperBuilder setMode(int mode) {

        this.mode = mode;
        // enabled is only ever set to true. For example, setMode(2) then setMode(0) builds a
        // wrapper with mode 0 and smartCardActive still true.
        if (this.mode != 0) {
            enabled = true;
        }

        return this;
    }

    public PaxPOSWrapperAbs build(Context context) {
        PaxPOSWrapperAbs result = null;
        if (PaxPOSWrapperAbs.isPaxDevice()){
            result = new PaxPOSWrapper(context);
        } else {
            result = new PaxPOSWrapperEmpty();
        }
        result.smartCardActive = this.enabled;
        result.readerTag = this.tag;
        result.smartCardMode = this.mode;

        return result;
    }
}
