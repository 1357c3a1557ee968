/*
 * Holds the key under which the contract type is passed as an extra.
 */
package co.evmetec.sdk.fragment.rp;

public class RPEXtra {
    public static final String EXTRA_RP_CONTRACT_TYPE = "RPContractType";

}
