/*
 * Passes the kiosk, print options and several boolean flags straight through from the settings
 * repository of the SdkManager singleton. No getter caches or changes data: each fetches the
 * repository on every call and returns its LiveData.
 */
package co.evmetec.sdk.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import co.evmetec.sdk.database.entity.PurchaseHistoryPrintOption;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.network.v1.models.Kiosk;
import co.evmetec.sdk.repo.SdkRepository;
import co.evmetec.sdk.repo.DataRepository;

import java.util.List;

public class KioskViewModel extends AndroidViewModel {
    public KioskViewModel(@NonNull Application application) {
        super(application);
    }


    public LiveData<Kiosk> getKiosk(){
        return getPrintRepository().observeKiosk();
    }

    SdkRepository getPrintRepository(){
        return getRepository().getSettingsRepo();
    }


    public LiveData<List<PurchaseHistoryPrintOption>> getPrintOptions(){
        return getPrintRepository().observePrintOptions();
    }

    DataRepository getRepository(){
        return SdkManager.getInstance().getDataRepository();
    }


    public LiveData<Boolean> getFlagI() {
        return getPrintRepository().observeInitialized();
    }

    public LiveData<Boolean> getFlagV() {
        return getPrintRepository().observeError();
    }

    public LiveData<Boolean> getFlagJ() {
        return getPrintRepository().observeSyncing();
    }

    public LiveData<Boolean> getFlagS() {
        return getPrintRepository().observeRefreshing();
    }

    /**
     * Forwards the id unchanged to the repository's observeFlag.
     */
    public LiveData<Boolean> getFlagById(int id) {
        return getPrintRepository().observeFlag(id);
    }

}
