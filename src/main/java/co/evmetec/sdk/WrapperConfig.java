package co.evmetec.sdk;

/**
 * Which card readers DeviceHolderBase sets up. Each wrapper finds out for itself whether its
 * device is there, so all are on.
 */
public class WrapperConfig {
    private static final WrapperConfig config = new WrapperConfig();

    public boolean nativeNfcEnabled = true;
    public boolean topwiseEnabled = true;
    public boolean usbNfcEnabled = true;
    public boolean zaldalioEnabled = true;
    public boolean sunmiEnabled = true;
    public boolean paxEnabled = true;
    public boolean urovoEnabled = true;

    public static WrapperConfig getConfig() {
        return config;
    }
}
