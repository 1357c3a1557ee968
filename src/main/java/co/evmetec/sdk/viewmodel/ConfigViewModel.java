/*
 * Gives UI code the fine codes as LiveData straight from the SdkManager singleton's data
 * repository.
 */
package co.evmetec.sdk.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.FineCodes;

public class ConfigViewModel extends AndroidViewModel {
    public ConfigViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<FineCodes> fetchConfig() {
        return SdkManager.getInstance().getDataRepository().getFineCodes();
    }
}
