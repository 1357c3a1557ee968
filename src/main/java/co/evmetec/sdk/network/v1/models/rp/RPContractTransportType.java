package co.evmetec.sdk.network.v1.models.rp;

import java.util.ArrayList;

/**
 * The Ravpass contracts of one means of transport.
 */
public class RPContractTransportType {
    public String name;
    public ArrayList<RPContract> contracts;
}
