package co.evmetec.rksdk.settings;

public class FlavorSettings {
    public CreditGuard creditGuard;
    /**
     * Set once in the constructor and read only through getUrl.
     */
    private final String url;
    public boolean isProduction;
    public String region = "/isr";
    public String cardWriteAddress;
    public static final int WALLET_ENVIRONMENT_PRODUCTION = 1;
    /**
     * The setting that points the addresses below at the stand-in server (stubs/server): its
     * loopback base URL, ending with "/". Unset, the code's own addresses hold.
     */
    public static final String STAND_IN_SERVER = "rkpos.server";


    public FlavorSettings() {
        String standIn = getStandInServer();
        this.url = standIn != null ? standIn : "https://api.transit-vendor.example/v0.15/1/isr/";
        creditGuard = new CreditGuard();
        creditGuard.url = standIn != null ? standIn + "xpo/Relay" : "https://cgpay4.creditguard.co.il/xpo/Relay";
        creditGuard.terminal = "YOUR_TERMINAL_ID";
        creditGuard.terminalMagnetic = "YOUR_MAGNETIC_TERMINAL_ID";
        creditGuard.terminalPOSManualCC = "YOUR_TERMINAL_ID";
        creditGuard.version = "2000";
        creditGuard.terminal3DSecure = "YOUR_MAGNETIC_TERMINAL_ID";
        // dealerNumber is never set and terminal3DSecureMid is set to null, so readers of either
        // must handle null.
        creditGuard.terminal3DSecureMid = null;
        cardWriteAddress = standIn != null ? standIn + "sam" : "https://symcors.com";
    }

    /**
     * The stand-in server's base URL when the setting is given, else null. The S3 host (the
     * profile library's uploads, the update file) is this same URL when it is set.
     */
    public static String getStandInServer() {
        return System.getProperty(STAND_IN_SERVER);
    }

    public String getUrl() {
        return url;
    }

    public String getAwsPhotoBucketProfileLib() {
        return "photo.transit-vendor.example/isr/users_content/";
    }

    public String getDeleteAccountLinkUrl() {
        return "https://datapolicy.transit-vendor.example/";
    }

    /**
     * Always reports the production wallet environment, whatever isProduction holds.
     */
    public int getGooglePaymentEnvironment() {
        return WALLET_ENVIRONMENT_PRODUCTION;
    }

    public boolean isGooglePayEnabled() {
        return true;
    }
}
