/*
 * Holds one user's token, secret and identifier as public mutable fields.
 * SecureStorage.getCredentials fills it with the decrypted values.
 */
package co.evmetec.sdk.network;

public class CredentialsV1 {
        public String token;
        public String userSecret;
        public String userIdentifier;

        public CredentialsV1(String token, String userSecret, String userIdentifier) {
            this.token = token;
            this.userSecret = userSecret;
            this.userIdentifier = userIdentifier;
        }
    }
