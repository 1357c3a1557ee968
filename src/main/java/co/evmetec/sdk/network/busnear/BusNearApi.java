/*
 * Retrofit service interface for BusNearClient; it declares no endpoints.
 */
package co.evmetec.sdk.network.busnear;

public interface BusNearApi {
}
