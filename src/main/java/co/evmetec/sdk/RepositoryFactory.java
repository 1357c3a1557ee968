/*
 * Builds the SDK's DataRepository as an SdkRepository2. It passes in the database, listener,
 * clients, local data and context that SdkManager exposes.
 */
package co.evmetec.sdk;

import co.evmetec.sdk.repo.DataRepository;
import co.evmetec.sdk.repo.SdkRepository2;

/**
 * Factory class for creating repository instances
 */
class RepositoryFactory {
    
    /**
     * Each call creates a new repository from whatever the SdkManager getters return at that
     * moment; nothing is cached here.
     */
    public static DataRepository createRepository(SdkManager sdkManager) {
        return new SdkRepository2(
                sdkManager.getDatabase(),
                sdkManager.getDatabaseListener(),
                sdkManager.getLegacyClient(),
                sdkManager.getLocalData(),
                sdkManager.getContext(),
                sdkManager.getV1Client(),
                sdkManager.getBusNearClient()
        );
    }
}
