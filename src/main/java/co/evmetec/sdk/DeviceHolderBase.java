/*
 * Holds one slot per card-reader wrapper (Topwise, Pax, Urovo and Sunmi POS terminals, USB and
 * native NFC, Zaldalio) and fills only the slots that WrapperConfig enables. setupWrappers checks
 * the config flags and calls the matching abstract setup method. A subclass implements that method
 * to build the wrapper, attach its listeners and store it in the protected field. Disabled slots
 * stay null, so users of the fields must null-check them.
 */
package co.evmetec.sdk;

import co.evmetec.sdk.hravkav.HONativeNFCWrapper;
import co.evmetec.sdk.hravkav.HOUSBNFCWrapper;
import co.evmetec.sdk.hravkav.ZaldalioWrapper;
import co.evmetec.sdk.poswrapper.pax.PaxPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.sunmi.SunmiPOSWrapperAbs;
import co.evmetec.sdk.poswrapper.topwise.BluePOSWrapperAbs;
import co.evmetec.sdk.poswrapper.urovo.UrovoPOSWrapperAbs;

public abstract class DeviceHolderBase {
    /**
     * Each field is null unless its config flag was on when setupWrappers ran and the subclass's
     * setup method assigned it.
     */
    protected BluePOSWrapperAbs topwisePosWrapper;
    protected HOUSBNFCWrapper usbNfcWrapper;
    protected ZaldalioWrapper zaldalioWrapper;
    protected PaxPOSWrapperAbs paxPosWrapper;
    protected UrovoPOSWrapperAbs urovoPosWrapper;
    protected HONativeNFCWrapper nfcWrapper;
    protected SunmiPOSWrapperAbs sunmiPosWrapper;
    /**
     * Written by setEnabled and returned by isEnabled; setupWrappers does not read it.
     */
    private boolean enabled;
    
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads WrapperConfig.getConfig() once per flag and sets up readers in a fixed order: native
     * NFC, Topwise, USB NFC, Zaldalio, Sunmi, Pax, Urovo. Calling it a second time runs every
     * enabled setup method again.
     */
    public void setupWrappers() {
        SdkLog.debug("RKDeviceHolderBase", "setupWrappers");
        if (WrapperConfig.getConfig().nativeNfcEnabled) {
            setupNativeNfc();
        }
        if (WrapperConfig.getConfig().topwiseEnabled) {
            setupTopwisePos();
        }
        if (WrapperConfig.getConfig().usbNfcEnabled) {
            setupUsbNfc();
        }
        if (WrapperConfig.getConfig().zaldalioEnabled) {
            setupZaldalio();
        }
        if (WrapperConfig.getConfig().sunmiEnabled) {
            setupSunmi();
        }
        if (WrapperConfig.getConfig().paxEnabled) {
            setupPax();
        }
        if (WrapperConfig.getConfig().urovoEnabled) {
            setupUrovo();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected abstract void setupTopwisePos();

    protected abstract void setupUsbNfc();

    protected abstract void setupZaldalio();

    protected abstract void setupNativeNfc();

    protected abstract void setupSunmi();
    
    protected abstract void setupUrovo();

    protected abstract void setupPax();
}
