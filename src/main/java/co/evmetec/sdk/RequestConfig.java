/*
 * Holds request settings made through the nested Builder. The constructor fills eighteen private
 * string fields from ReceiptStrings lookups on the Context. build then copies builder values into
 * public fields and chooses baseUrlAlt and baseUrlSecure from the sslPinning and testMode flags.
 * Many getters return a field other than the one their name suggests, so each one below notes its
 * source. Builder values also move across under different names.
 */
package co.evmetec.sdk;

import android.content.Context;

public class RequestConfig {

    private final String serverName;
    private final String serverUrl;
    private final String websiteUrl;
    private final String clientId;
    private final String clientSecret;
    private final String language;
    private final String country;
    private final String currency;
    private final String tenant;
    private final String project;
    private final String org;


    public String appName;
    public String appId;
    public String token;
    public String apiKey;
    public String secret;
    public String region;
    public String channel;
    public String build;
    public String sessionId;
    public String retryCount;
    public String partner;
    public String clientType;
    public String userAgent;
    public String deviceId;
    public String appVersion;
    public String osVersion;
    public String locale;
    public String timezone;
    public String[] headers;
    public String signature;
    public String environment;
    private String baseUrlAlt;
    private String baseUrlSecure;
    private String cacheKey;
    private String deviceToken;
    private String pushToken;
    private String authToken;
    private String refreshToken;
    private String sessionToken;
    /**
     * This default is what getWebsiteUrl returns for an instance made with the constructor alone.
     * build overwrites it with the builder's baseUrlAlt.
     */
    private String baseUrl = "www.transit-sdk.example";
    private boolean debugMode;
    private boolean testMode;
    private boolean sslPinning;
    private Integer timeoutSeconds;

    public RequestConfig(Context context) {
        // build replaces this value with one of three ReceiptStrings lookups, so it survives only
        // on an instance made with the constructor alone.
        baseUrlAlt = ReceiptStrings.getReceiptTitle(context);
        serverName = ReceiptStrings.getPosNameTitle(context);
        serverUrl = ReceiptStrings.getRavkavNumberTitle(context);
        websiteUrl = ReceiptStrings.getCreditCardTitle(context);
        clientId = ReceiptStrings.getDateTitle(context);
        clientSecret = ReceiptStrings.getStartDateTitle(context);
        language = ReceiptStrings.getEndDateTitle(context);
        country = ReceiptStrings.getProfileTitle(context);
        currency = ReceiptStrings.getCashLabel(context);
        cacheKey = ReceiptStrings.getCashChargeLabel(context);
        deviceToken = ReceiptStrings.getRefundCashLine(context);
        pushToken = ReceiptStrings.getCreditChargeLabel(context);
        authToken = ReceiptStrings.getRefundCreditLine(context);
        refreshToken = ReceiptStrings.getCouponChargeLabel(context);
        tenant = ReceiptStrings.getNumberOfPayments(context);
        project = ReceiptStrings.getOperatorName(context);
        sessionToken = ReceiptStrings.getDiscountTitle(context);
        org = ReceiptStrings.getCurrentBalance(context);
    }

    /**
     * Returns baseUrl, not websiteUrl; websiteUrl is reachable only through getCurrency.
     */
    public String getWebsiteUrl() {
        return baseUrl;
    }

    /**
     * Returns timeoutSeconds, which build fills from the builder's retryCount. It is null when
     * withRetryCount was never called.
     */
    public Integer getRetryCount() {
        return timeoutSeconds;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Returns baseUrlAlt, which build takes from getCancelTitle when sslPinning is on, from
     * getRefundTitle when only testMode is on, and from getReceiptTitle otherwise.
     */
    public String getClientId() {
        return baseUrlAlt;
    }

    /**
     * Returns currency, filled in the constructor from ReceiptStrings.getCashLabel.
     */
    public String getCountry() {
        return currency;
    }

    /**
     * Returns websiteUrl, filled in the constructor from ReceiptStrings.getCreditCardTitle.
     */
    public String getCurrency() {
        return websiteUrl;
    }

    public String getOrg() {
        return org;
    }

    /**
     * Returns clientId, filled in the constructor from ReceiptStrings.getDateTitle.
     */
    public String getClientSecret() {
        return clientId;
    }

    /**
     * Returns language, filled in the constructor from ReceiptStrings.getEndDateTitle.
     */
    public String getOrgLabel() {
        return language;
    }

    /**
     * Returns project, filled in the constructor from ReceiptStrings.getOperatorName.
     */
    public String getEnvironmentLabel() {
        return project;
    }

    /**
     * Returns tenant, filled in the constructor from ReceiptStrings.getNumberOfPayments.
     */
    public String getRetryCountLabel() {
        return tenant;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Returns baseUrlSecure, which only build sets: from getCancelPriceTitle when sslPinning or
     * testMode is on, otherwise from getPriceTitle. It is null on an instance made with the
     * constructor alone.
     */
    public String getToken() {
        return baseUrlSecure;
    }

    /**
     * Returns country, filled in the constructor from ReceiptStrings.getProfileTitle.
     */
    public String getPartner() {
        return country;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Returns clientSecret, filled in the constructor from ReceiptStrings.getStartDateTitle.
     */
    public String getBaseUrlAlt() {
        return clientSecret;
    }


    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * Each with method stores one value and returns this. build accepts any subset of values, and
     * unset ones reach the result as null, false or a null Integer.
     */
    public static class Builder {
        private final Context context;
        private String headers[];
        private String serverName;
        private String clientSecret;
        private String clientId;
        private String environment;
        private String org;
        private String country;
        private String language;
        private String currency;
        private String project;
        private String tenant;
        private String region;
        private String token;
        private String baseUrlAlt;
        private String userAgent;
        private String osVersion;
        private String apiKey;
        private String partner;
        private String appId;
        private String appName;
        private String secret;
        private String build;
        private boolean debugMode;
        private boolean testMode;
        private boolean sslPinning;
        private Integer retryCount;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withHeaders(String[] headers) {
            this.headers = headers;
            return this;
        }

        public Builder withServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Builder withClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withEnvironment(String environment) {
            this.environment = environment;
            return this;
        }

        public Builder withOrg(String org) {
            this.org = org;
            return this;
        }

        public Builder withCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder withLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder withCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder withProject(String project) {
            this.project = project;
            return this;
        }

        public Builder withTenant(String tenant) {
            this.tenant = tenant;
            return this;
        }

        public Builder withRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder withToken(String token) {
            this.token = token;
            return this;
        }


        public Builder withBaseUrlAlt(String baseUrlAlt) {
            this.baseUrlAlt = baseUrlAlt;
            return this;
        }

        public Builder withApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder withPartner(String partner) {
            this.partner = partner;
            return this;
        }

        public Builder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder withSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder withBuild(String build) {
            this.build = build;
            return this;
        }

        public Builder withDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Whatever dev is, this also sets baseUrlAlt from ReceiptStrings.getRefundIssuerName and
         * replaces any earlier withBaseUrlAlt value. A withBaseUrlAlt call made after this one
         * wins instead. build later copies that value into baseUrl.
         */
        public Builder withTestMode(boolean dev) {
            this.testMode = dev;
            withBaseUrlAlt(ReceiptStrings.getRefundIssuerName(context));
            return this;
        }

        public Builder withSslPinning(boolean sslPinning) {
            this.sslPinning = sslPinning;
            return this;
        }

        /**
         * The int is boxed into the Integer field, and build copies it into timeoutSeconds, which
         * getRetryCount reads.
         */
        public Builder withRetryCount(int retry) {
            this.retryCount = retry;
            return this;
        }

        /**
         * Example: with sslPinning false and testMode true, baseUrlAlt comes from getRefundTitle
         * and baseUrlSecure from getCancelPriceTitle. With both true, the sslPinning branch is
         * taken and getCancelTitle supplies baseUrlAlt.
         */
        public RequestConfig build() {
            RequestConfig data = new RequestConfig(context);
            // Fields cross over in these assignments: appName gets appId, appId gets country,
            // token gets serverName, apiKey gets secret, secret gets clientSecret, region gets
            // appName, channel gets language, build gets tenant, sessionId gets token, and
            // retryCount gets currency.
            data.appName = this.appId;
            data.appId = this.country;
            data.token = this.serverName;
            data.apiKey = this.secret;
            data.secret = this.clientSecret;
            data.region = this.appName;
            data.channel = this.language;
            data.build = this.tenant;
            data.sessionId = this.token;
            data.retryCount = this.currency;
            data.partner = this.region;
            data.clientType = this.project;
            // userAgent and osVersion have no setter in this builder, so these assignments always
            // copy null.
            data.userAgent = this.userAgent;
            data.deviceId = this.org;
            data.appVersion = this.apiKey;
            data.osVersion = this.osVersion;
            data.locale = this.clientId;
            data.timezone = this.environment;
            data.headers = this.headers;
            data.debugMode = this.debugMode;
            data.signature = this.build;
            data.sslPinning = this.sslPinning;
            data.testMode = this.testMode;
            // sslPinning is tested before testMode, so it takes precedence when both are set.
            if (this.sslPinning) {
                data.baseUrlAlt = ReceiptStrings.getCancelTitle(context);
                data.baseUrlSecure = ReceiptStrings.getCancelPriceTitle(context);
            } else if (this.testMode) {
                data.baseUrlAlt = ReceiptStrings.getRefundTitle(context);
                data.baseUrlSecure = ReceiptStrings.getCancelPriceTitle(context);
            } else {
                data.baseUrlAlt = ReceiptStrings.getReceiptTitle(context);
                data.baseUrlSecure = ReceiptStrings.getPriceTitle(context);
            }
            // environment receives partner. baseUrl receives the builder's baseUrlAlt, so
            // getWebsiteUrl returns null unless withBaseUrlAlt or withTestMode was called.
            data.timeoutSeconds = this.retryCount;
            data.environment = this.partner;
            data.baseUrl = this.baseUrlAlt;
            return data;
        }

    }

}
