/*
 * Holds update metadata that Gson fills through the SerializedName keys, and derives download
 * locations from urlToCurrentVersion. verify rejects data lacking required strings. getBucket and
 * getNameInBucket split an s3 location into bucket and key. getHttpUrl returns a web URL unchanged
 * and, only when asked, maps an s3 location onto a fixed regional HTTPS endpoint.
 */
package co.evmetec.sdk.update;

import android.util.Patterns;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoUpdateData {
    private static final String PATTERN_S3_URL = "s3://(.*)/([^/]*)";

    @SerializedName("sha256") public String sha256;
    @SerializedName("updateVersionName") public String updateVersionName;
    @SerializedName("updateVersionCode") public long updateVersionCode;
    @SerializedName("minVersion") public long minVersion;
    @SerializedName("urlToCurrentVersion")private String urlToCurrentVersion;

    public String getBucket() {
        if (urlToCurrentVersion == null) return null;
        Pattern pattern =  Pattern.compile(PATTERN_S3_URL);
        Matcher matcher = pattern.matcher(urlToCurrentVersion);

        if(matcher.matches()) {
            return  matcher.group(1);
        }
        return null;
    }

    /**
     * The no-argument form passes false, so an s3 location yields null here.
     */
    public String getHttpUrl() {
        return getHttpUrl(false);
    }

    public String getNameInBucket() {
        if (urlToCurrentVersion == null) return null;
        Pattern pattern =  Pattern.compile(PATTERN_S3_URL);
        Matcher matcher = pattern.matcher(urlToCurrentVersion);

        if(matcher.matches()) {
            return  matcher.group(2);
        }
        return null;
    }

    /**
     * Fields are checked in order and only the first missing one is reported. The version numbers
     * are primitives, so absent keys leave them 0 and are not checked.
     */
    public void verify() throws AutoUpdateManager.UpdateException {
        if (updateVersionName == null) {
            throw new AutoUpdateManager.UpdateException("updateVersionName missing");
        } else if (urlToCurrentVersion == null) {
            throw new AutoUpdateManager.UpdateException("urlToCurrentVersion missing");
        } else if (sha256 == null) {
            throw new AutoUpdateManager.UpdateException("sha256 missing");
        }
    }

    public String getHttpUrl(boolean allowS3Url) {
        if (urlToCurrentVersion == null) return null;

        if (Patterns.WEB_URL.matcher(urlToCurrentVersion).matches()) {
            return urlToCurrentVersion;
        } else if (allowS3Url && Pattern.compile(PATTERN_S3_URL).matcher(urlToCurrentVersion).matches()) {
            // Map the s3:// location onto the regional HTTPS endpoint
            return urlToCurrentVersion.replace("s3://", "https://s3.eu-central-1.amazonaws.com/");
        } else {
            return null;
        }
    }

}
