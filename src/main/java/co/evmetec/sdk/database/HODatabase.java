/*
 * Provides the app's single Room database, named after the device language, and posts true to
 * openedLiveData once the database is known to exist or has been opened. getInstance builds it
 * once under a lock; if a file with that name already exists the flag is posted at once, otherwise
 * the onOpen callback posts it later through the serial executor. A schema version change with no
 * migration rebuilds the database and drops its data.
 */
package co.evmetec.sdk.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import co.evmetec.sdk.ExecutorProvider;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.database.dao.ContractDao;
import co.evmetec.sdk.database.dao.ContractServiceDao;
import co.evmetec.sdk.database.dao.CacheDao;
import co.evmetec.sdk.database.dao.CustomerProfileDao;
import co.evmetec.sdk.database.dao.NfcSupportDao;
import co.evmetec.sdk.database.dao.OperatorDao;
import co.evmetec.sdk.database.dao.PinCashDao;
import co.evmetec.sdk.database.dao.PrePaidStationsDao;
import co.evmetec.sdk.database.dao.RemoteSettingsDao;
import co.evmetec.sdk.database.dao.SelectedAcademyDao;

import java.io.File;

public abstract class HODatabase extends RoomDatabase {
    private static HODatabase instance;
    private final MutableLiveData<Boolean> openedLiveData = new MutableLiveData<>();

    public static HODatabase getInstance(Context context, ExecutorProvider executorProvider) {
        if (instance == null) {
            synchronized (HODatabase.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, since the instance
                    // outlives any caller.
                    instance = buildDatabase(context.getApplicationContext(), executorProvider);
                    instance.notifyIfDatabaseExists(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void notifyIfDatabaseExists(Context context) {
        // Checked right after the build, before anything opens the database, so a file left by an
        // earlier run sets the flag without waiting for onOpen.
        File file = context.getDatabasePath(getDatabaseName(context));
        if (file.exists()) {
            markOpened();
        }
    }

    private void markOpened() {
        // postValue may be called from any thread; observers receive the value on the main thread.
        openedLiveData.postValue(true);
    }

    private static HODatabase buildDatabase(final Context context, ExecutorProvider executorProvider) {
        String dbName = getDatabaseName(context);
        SdkLog.info("HODatabase", "buildDatabase:" + dbName);
        return Room.databaseBuilder(context, HODatabase.class, dbName)
                .fallbackToDestructiveMigration()
                .addCallback(
                        new Callback() {
                            @Override
                            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                super.onCreate(db);
                            }

                            @Override
                            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                                // The callback is created before the instance exists, so it
                                // reaches it through getInstance, run on the serial executor.
                                super.onOpen(db);
                                // notify openness of database to the live data
                                executorProvider.getSerialExecutor().execute(
                                        () -> HODatabase.getInstance(context, executorProvider).markOpened());
                            }
                        })
                .build();
    }

    public synchronized void clearDaoData(Context context) {
        // Clears the data of ContractDao, ContractServiceDao, CacheDao and CustomerProfileDao
        // only, leaving the other DAOs' tables intact; synchronized so two clears on the same
        // instance don't interleave.
        getExpenseDao().clearContractItems();
        getOrderDao().clear();
        getAccountDao().clear();
        getGroupDao().clear();
    }

    public static String getDatabaseName(Context context) {
        // Uses the first configured locale's language, giving "hrk_app-db-en" for English, so each
        // language has its own database file; the name is fixed once the singleton is built.
        return "hrk_app-db-" + ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
    }

    /**
     * Each getter returns the DAO type it declares, whatever its name; Room generates the
     * implementations.
     */
    public abstract ContractServiceDao getOrderDao();

    public abstract OperatorDao getKeyDao();

    public abstract ContractDao getExpenseDao();

    public abstract NfcSupportDao getItemDao();

    public abstract CacheDao getAccountDao();

    public abstract SelectedAcademyDao getTemplateDao();

    public abstract CustomerProfileDao getGroupDao();

    public abstract RemoteSettingsDao getQueueDao();

    public abstract PinCashDao getTimestampedLabelDao();

    public abstract PrePaidStationsDao getMemberDao();
}
