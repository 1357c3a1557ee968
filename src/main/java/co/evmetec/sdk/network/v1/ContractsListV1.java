package co.evmetec.sdk.network.v1;

import java.util.ArrayList;

/**
 * The data of GET ravkavContracts: the whole contract catalogue.
 */
public class ContractsListV1 {
    public ArrayList<ContractV1> contracts;
}
