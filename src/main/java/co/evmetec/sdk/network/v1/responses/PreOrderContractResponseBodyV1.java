/*
 * Reads the pre-orders of one card serial. The response data is an object holding the list under
 * pre_orders, so the generic type is a wrapper class rather than the list itself.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.PreOrderContractV1;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * GET charging_stations/pre_order_contracts/{card_serial}.
 */
public class PreOrderContractResponseBodyV1 extends ResponseBodyV1<PreOrderContractResponseBodyV1.PreOrderWorkAround> {

    public static class PreOrderWorkAround {
        @SerializedName("pre_orders")
        public ArrayList<PreOrderContractV1> preOrders;
    }
}
