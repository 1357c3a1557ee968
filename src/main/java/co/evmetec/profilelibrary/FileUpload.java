/*
 * Describes one file to upload and builds its storage object name from the MD5 string, a seconds
 * timestamp fixed at construction, and an extension derived from the content type. The names come
 * out as md5, md5.ext, md5-seconds or md5-seconds.ext, depending on whether contentType is null.
 */
package co.evmetec.profilelibrary;

import java.io.File;

public class FileUpload {
    private final String md5sum;
    public final File file;
    final String contentType;
    private final String timeStampSecondsFromEpoch;

    public FileUpload(File file, String md5sum, String contentType) {
        this.file = file;
        this.md5sum = md5sum;
        this.contentType = contentType;
        // Integer division drops the milliseconds, so 5999 ms gives "5". The value is taken once
        // here, so repeated getNameWithTimestamp calls on one instance return the same name.
        this.timeStampSecondsFromEpoch = String.valueOf(System.currentTimeMillis()/1000);
    }

    public String getName() {
        if (contentType == null)
            return md5sum;
        return md5sum + "." + getExtension();
    }

    public String getNameWithTimestamp() {
        if (contentType == null)
            return md5sum + "-" + timeStampSecondsFromEpoch;
        return md5sum + "-" + timeStampSecondsFromEpoch + "." + getExtension();
    }

    /**
     * Checks substrings in order, so "image/jpg" and "image/jpeg" both give "jpeg". A null or
     * unmatched type gives null.
     */
    public String getExtension() {
        if (contentType == null)
            return null;
        if (contentType.contains("pdf"))
            return "pdf";
        if (contentType.contains("jpg"))
            return "jpeg";
        if (contentType.contains("jpeg"))
            return "jpeg";
        if (contentType.contains("png"))
            return "png";
        return null;
    }
}
