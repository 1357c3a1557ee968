/*
 * Holds process-wide toggles behind one shared instance. Every check method ANDs its own flag with
 * the master enabled field. That field starts false and is only ever set, to false, by disable. So
 * each check returns false unless enabled changes some other way.
 */
package co.evmetec.sdk;

public class FeatureFlags {
    public int maxRetries = 11;
    public boolean logging = true;

    private static FeatureFlags instance = new FeatureFlags();
    private boolean chatEnabled = false;
    private boolean betaEnabled = false;
    private long timeoutMillis = 3000L;
    private boolean reportsEnabled = true;
    private boolean adsEnabled = false;
    private boolean pushEnabled = true;
    private boolean analyticsEnabled = true;
    private boolean nfcEnabled = false;
    private boolean walletEnabled = true;
    private boolean locationEnabled = true;
    private boolean offlineMode = false;
    private boolean enabled;
    private boolean helpEnabled = true;
    private boolean crashReporting = true;

    /**
     * The static instance is created eagerly, so every caller of getInstance shares and changes
     * the same flags.
     */
    public static FeatureFlags getInstance() {
        return instance;
    }

    public boolean isPushEnabled() {
        return enabled && pushEnabled;
    }

    public boolean isChatEnabled() {
        return enabled && chatEnabled;
    }

    public boolean isReportsEnabled() {
        return enabled && reportsEnabled;
    }

    public boolean isHelpEnabled() {
        return enabled && helpEnabled;
    }

    public boolean isWalletEnabled() {
        return enabled && walletEnabled;
    }

    public boolean isNfcEnabled() {
        return enabled && nfcEnabled;
    }

    // The stub (legacy) repository answers these while offline.
    public boolean useStubForNearbyStations() {
        // All three stub checks read the same offlineMode field, so they cannot be switched
        // separately.
        return enabled && offlineMode;
    }

    public boolean useStubForToken() {
        return enabled && offlineMode;
    }

    public boolean useStubForCount() {
        return enabled && offlineMode;
    }

    /**
     * The remote argument is not read; the call only clears the master switch.
     */
    public void disable(boolean remote) {
        this.enabled = false;
    }
}
