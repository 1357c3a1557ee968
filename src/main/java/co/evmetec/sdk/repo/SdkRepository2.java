/*
 * Builds the concrete repository by passing the database, executor, clients, cache and context to
 * DataRepository2, then assigns three inherited sub-repository fields.
 */
package co.evmetec.sdk.repo;

import android.content.Context;

import co.evmetec.sdk.ExecutorProvider;
import co.evmetec.sdk.data.HOCacheManager;
import co.evmetec.sdk.database.HODatabase;
import co.evmetec.sdk.network.busnear.BusNearClient;
import co.evmetec.sdk.network.v1.DashClient;
import co.evmetec.sdk.network.v1.MainClient;

public class SdkRepository2 extends DataRepository2 {

    public SdkRepository2(HODatabase database, ExecutorProvider executorProvider,
                             final MainClient mainClient, HOCacheManager cacheManager, Context context,
                             DashClient dashClient, BusNearClient nearClient) {
        super(database,executorProvider, mainClient, cacheManager,  context, dashClient, nearClient);
        // These are created after super has run, because each one receives this repository as a
        // collaborator.
        settingsRepo = new DataRepositoryPosImpl(context,this);
        ravkavRepo = new FinePaymentRepository(this);
        cardSettingsRepo = new RavpassRepositoryImpl(context, this);
    }
}
