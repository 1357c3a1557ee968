/*
 * Stores an auth token, a user secret and a user identifier in one private SharedPreferences file.
 * The token and secret are encrypted with a password-based cipher and kept as Base64 text, while
 * the identifier is kept as plain text. The key comes from a fixed char array, and the salt comes
 * from the device's ANDROID_ID. A value therefore reads back only under the same key and salt.
 * getInstance hands out one shared instance, save writes, getToken and getCredentials read, and
 * clear wipes the file.
 */
package co.evmetec.sdk.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import co.evmetec.sdk.SdkLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class SecureStorage {

        /**
         * Opened once in the constructor. It holds only the three entries written by save, so
         * clear removes all of them.
         */
        private final SharedPreferences prefs;

        /**
         * These are the PBE password for the key. Changing them stops values stored earlier from
         * decrypting to their old text.
         */
        private static final char[] passwordChars = new char[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};

        /**
         * Built once in the constructor and reused by every encrypt and decrypt call. Encryption
         * and decryption must use the same key and spec.
         */
        private SecretKey secretKey;
        private PBEParameterSpec paramSpec;

        /**
         * Cached for the life of the process. The context of the first getInstance call fixes the
         * preferences file and the salt.
         */
        private static SecureStorage instance;

        private SecureStorage(Context context) throws CredentialException {
            prefs = context.getSharedPreferences("YEK_SFERP_ETAVIRP", Context.MODE_PRIVATE);
            try {
                SecretKeyFactory skf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
                SecretKey secretKey = skf.generateSecret(new PBEKeySpec(passwordChars));

                // The salt is the UTF-8 bytes of ANDROID_ID, and the iteration count is 20. Data
                // encrypted under another ANDROID_ID value will not decrypt to the same text.
                PBEParameterSpec paramSpec = new PBEParameterSpec(
                        Settings
                                .Secure
                                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                                .getBytes("utf-8"),
                        20

                );

                this.secretKey = secretKey;
                this.paramSpec = paramSpec;
            } catch (UnsupportedEncodingException | InvalidKeySpecException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                // A setup failure is printed and then rethrown as CredentialException, so no
                // instance is cached and the next getInstance call tries again.
                throw new CredentialException(e);
            }
        }

        /**
         * The context is used only when no instance exists yet. Later calls return the cached
         * object whatever context they pass.
         */
        public static SecureStorage getInstance(Context context) throws CredentialException {
            if(instance == null) {
                instance = new SecureStorage(context);
            }
            return instance;
        }

        /**
         * Logs only whether a value was given and its decoded length, never the text itself.
         * Cipher exceptions are passed up to the caller rather than handled here.
         */
        private synchronized String decryptV2(String value) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
            SdkLog.warn("SecureStorageV2","decryptV2-value:"+(value != null));
            // Flag 0 is Base64.DEFAULT, which also accepts line-wrapped input. It reads the
            // NO_WRAP text written by encrypt.
            byte[] baseb = value != null ? Base64.decode(value, 0) : new byte[0];
            SdkLog.warn("SecureStorageV2","decryptV2-bytes-size:"+baseb.length);

            // A fresh Cipher is made on each call. It is initialised with the shared key and spec,
            // which must match those used in encrypt.
            Cipher dcipher = Cipher.getInstance("PBEWithMD5AndDES");
            dcipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);

            return new String(dcipher.doFinal(baseb), "utf-8");
        }

        /**
         * A missing token gives an empty string rather than an exception. Any cipher or encoding
         * failure is wrapped in CredentialException.
         */
        public synchronized String getToken() throws CredentialException {
            String token3 = prefs.getString("Y3K_N3K0T", null);

            try {
                return decryptV2(token3);
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException | UnsupportedEncodingException e) {
                throw new CredentialException(e);
            }
        }

        /**
         * Stored without encryption. Returns null if save has never been given a non-null
         * identifier.
         */
        public synchronized String getUserIdentifier() {
            return prefs.getString("userIdentifier", null);
        }

    /**
     * Checks only the token, not the secret or identifier. A stored token that fails to decrypt
     * throws CredentialException instead of returning false.
     */
    public synchronized boolean hasCredentials() throws CredentialException {
        String token3 = prefs.getString("Y3K_N3K0T", null);
        SdkLog.verbose("SecureStorageV2",String.format("hasCredentials:%s",token3 != null));
        // No stored token decrypts to "", not null: only a stored token counts.
        return token3 != null && getToken() != null;
    }

        public synchronized void clear(){
            SdkLog.warn("SecureStorageV2","clearData");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().clear().apply();
        }

        /**
         * A null value is encrypted as zero bytes, so it later reads back as an empty string. Any
         * failure becomes an unchecked RuntimeException, which save passes on.
         */
        private synchronized String encrypt(String value) {
            try {
                byte[] bytes = value!=null ? value.getBytes("utf-8") : new byte[0];
                Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
                pbeCipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
                return new String(Base64.encode(pbeCipher.doFinal(bytes), Base64.NO_WRAP), "utf-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Unlike decryptV2, this returns null on any failure. getCredentials uses that null to
         * report data that cannot be decrypted.
         */
        private synchronized String decrypt(String value) {
            try {
                byte[] baseb = value != null ? Base64.decode(value, 0) : new byte[0];

                Cipher dcipher = Cipher.getInstance("PBEWithMD5AndDES");
                dcipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);

                return new String(dcipher.doFinal(baseb), "utf-8");
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * All three raw entries are checked before any decryption, in the order token, secret,
         * identifier. Only the first missing one is reported.
         */
        public synchronized CredentialsV1 getCredentials() throws CredentialException {
            String token = prefs.getString("Y3K_N3K0T", null);
            String userSecret = prefs.getString("Y3K_T3RK1S", null);
            String userIdentifier = prefs.getString("userIdentifier", null);
            if (token == null) {
                throw new CredentialException("token == null");
            }
            if (userSecret == null) {
                throw new CredentialException("userSecret == null");
            }
            if (userIdentifier == null) {
                throw new CredentialException("userIdentifier == null");
            }
            String decryptedToken = decrypt(token);
            String decryptedSecret = decrypt(userSecret);
            if (decryptedToken == null || decryptedSecret == null) {
                throw new CredentialException("stored credentials could not be decrypted");
            }
            return new CredentialsV1(
                    decryptedToken,
                    decryptedSecret,
                    userIdentifier);
        }

        /**
         * Both values are encrypted before the editor is opened. If encryption fails, nothing
         * stored is changed.
         */
        public synchronized void save(String token, String userSecret, String userIdentifier) {
            String tokenEncrypted = encrypt(token);

            String userSecretEncrypted = encrypt(userSecret);

            SharedPreferences.Editor edit = prefs.edit();

            edit
                    .putString("Y3K_N3K0T", tokenEncrypted)
                    .putString("Y3K_T3RK1S", userSecretEncrypted);
            // A null identifier is skipped, so the earlier stored identifier stays in place.
            if (userIdentifier != null)
                edit
                    .putString("userIdentifier", userIdentifier);

            edit.apply();
        }
}
