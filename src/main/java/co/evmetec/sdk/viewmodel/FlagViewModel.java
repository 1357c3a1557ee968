/*
 * Exposes two boolean LiveData flags from the data repository. The merged flag is a
 * MediatorLiveData with one source, the credentials error LiveData, whose values it copies; the
 * source is observed only while the merged flag has active observers.
 */
package co.evmetec.sdk.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;

public class FlagViewModel extends AndroidViewModel {

    private final MediatorLiveData<Boolean> mergedFlag;

    public FlagViewModel(@NonNull Application application) {
        super(application);
        mergedFlag = new MediatorLiveData<>();
        // setValue runs on the main thread, where MediatorLiveData delivers source changes.
        mergedFlag.addSource(getRepository().getCredentialsErrorLiveData(), value -> mergedFlag.setValue(value));

    }

    /**
     * @return LiveData of flag R
     */
    public LiveData<Boolean> getFlagR() {
        // Returned directly, so it is not part of the merged flag.
        return getRepository().getNetworkErrorLiveData();
    }

    DataRepository getRepository() {
        return SdkManager.getInstance().getDataRepository();
    }

    public LiveData<Boolean> getMergedFlag() {
        return mergedFlag;
    }
}
