/*
 * Mutable holder for one pre-order contract, null until a caller assigns it.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.network.v1.models.PreOrderContractV1;

public class PreOrderHolder {
    public PreOrderContractV1 contract;
}
