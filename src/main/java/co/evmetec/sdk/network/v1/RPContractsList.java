package co.evmetec.sdk.network.v1;

import co.evmetec.sdk.network.v1.models.rp.RPContractType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The Ravpass contract types of a passenger (GET kiosk/ravpass_contracts).
 */
public class RPContractsList {
    @SerializedName("contract_types")
    public ArrayList<RPContractType> contractTypes;
}
