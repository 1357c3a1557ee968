/*
 * Mutable holder for a single public token string.
 */
package co.evmetec.sdk.repo;

public class TokenHolder {
    public String token;
}
