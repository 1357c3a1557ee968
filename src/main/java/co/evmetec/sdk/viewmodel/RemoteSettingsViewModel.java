/*
 * Gives UI code the remote settings entity as LiveData, fetched from the SdkManager singleton's
 * data repository on each call with nothing kept in the view model.
 */
package co.evmetec.sdk.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import co.evmetec.sdk.database.entity.RemoteSettingsEntity;
import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.repo.DataRepository;

public class RemoteSettingsViewModel extends AndroidViewModel {
    public RemoteSettingsViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<RemoteSettingsEntity> getRemoteSettings(){
        return getRepository().fetchRemoteSettings();
    }

    DataRepository getRepository(){
        return SdkManager.getInstance().getDataRepository();
    }

}
