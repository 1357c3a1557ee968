/*
 * computeSha256 streams the file through SHA-256 in 8 KB chunks and hex-encodes the digest;
 * verifySha256 compares it with an expected value. Read failures are logged and give null, not an
 * exception.
 */
package co.evmetec.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a downloaded file (the update APK), as lower-case hex.
 */
public class FileChecksum {

    /**
     * @return the hex digest, or null when the file cannot be read
     */
    public static String computeSha256(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lower-case digits per byte, so always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            SdkLog.warn("FileChecksum", e);
            return null;
        }
    }

    public static boolean verifySha256(String expected, File file) {
        String actual = computeSha256(file);
        // Case is ignored, and null on either side, such as a failed read, gives false.
        return expected != null && expected.equalsIgnoreCase(actual);
    }
}
