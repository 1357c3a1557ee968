/*
 * Builder that picks a wrapper implementation from the device manufacturer and a feature flag. It
 * then copies the configured type, label and detection flag into the wrapper.
 */
package co.evmetec.sdk.poswrapper.topwise;

import android.content.Context;
import android.os.Build;

import co.evmetec.sdk.FeatureFlags;

public class BluePOSWrapperFactory {

    private int type;

    private String label;

    /**
     * Becomes detectionEnabled on the built wrapper, and only setType can set it.
     */
    private boolean enabledFlag;

    public BluePOSWrapperFactory setLabel(String url) {
        this.label = url;
        return this;
    }

    public BluePOSWrapperFactory setType(int type) {
        this.type = type;
        // Any nonzero type turns detection on. Setting the type back to 0 later does not turn it
        // off.
        if (type != 0) {
            enabledFlag = true;
        }
        return this;
    }

    public BluePOSWrapperAbs build(Context context) {
        BluePOSWrapperAbs blueWrapper;
        // The manufacturer must equal "topwise" exactly, case included. Otherwise the chat flag
        // selects the mock, and if neither matches an inert wrapper is used.
        if ("topwise".equals(Build.MANUFACTURER)) {
            blueWrapper = new BluePOSWrapper(context);
        } else if (FeatureFlags.getInstance().isChatEnabled()) {
            blueWrapper = new BluePOSWrapperMock(context);
        } else {
            blueWrapper = new BluePosWrapperEmpty();
        }

        blueWrapper.detectionEnabled = enabledFlag;
        // The value given to setLabel becomes the wrapper's web service URL.
        blueWrapper.webServiceUrl = label;
        blueWrapper.smartCardMode = type;
        return blueWrapper;
    }
}
