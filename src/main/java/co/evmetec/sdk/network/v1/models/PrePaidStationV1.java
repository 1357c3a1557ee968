package co.evmetec.sdk.network.v1.models;

/**
 * A pre-paid station as the server lists it; the app only stores the list and reads no field of it.
 */
public class PrePaidStationV1 {
}
