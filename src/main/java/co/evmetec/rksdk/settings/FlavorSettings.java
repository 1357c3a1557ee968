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


    public FlavorSettings() {
        this.url = "https://api.transit-vendor.example/v0.15/1/isr/";
        creditGuard = new CreditGuard();
        creditGuard.url = "https://cgpay4.creditguard.co.il/xpo/Relay";
        creditGuard.terminal = "YOUR_TERMINAL_ID";
        creditGuard.terminalMagnetic = "YOUR_MAGNETIC_TERMINAL_ID";
        creditGuard.terminalPOSManualCC = "YOUR_TERMINAL_ID";
        creditGuard.version = "2000";
        creditGuard.terminal3DSecure = "YOUR_MAGNETIC_TERMINAL_ID";
        // dealerNumber is never set and terminal3DSecureMid is set to null, so readers of either
        // must handle null.
        creditGuard.terminal3DSecureMid = null;
        cardWriteAddress = "https://symcors.com";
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
