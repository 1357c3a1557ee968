package co.evmetec.sdk.network.v1.models;

/**
 * A Bit payment link.
 */
public class BitPaymentLink {
    public String url;
}
