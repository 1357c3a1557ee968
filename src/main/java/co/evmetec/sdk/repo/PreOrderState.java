/*
 * Groups a card's status, predefined top-up response data and a list of pre-order contracts; every
 * field is public and starts null.
 */
package co.evmetec.sdk.repo;

import co.evmetec.sdk.network.v1.models.PreOrderContractV1;
import co.evmetec.sdk.network.v1.models.RavkavCardStatus;
import co.evmetec.sdk.network.v1.responses.PredefinedTopupStatusResponseBody;

import java.util.ArrayList;

public class PreOrderState {
    public RavkavCardStatus cardStatus;
    public PredefinedTopupStatusResponseBody.Data topupData;
    public ArrayList<PreOrderContractV1> preOrderContracts;
}
