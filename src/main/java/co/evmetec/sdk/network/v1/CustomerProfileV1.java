package co.evmetec.sdk.network.v1;

/**
 * A passenger (customer) profile as the server names it on a contract.
 */
public class CustomerProfileV1 {
    public int id;
    public String name;
}
