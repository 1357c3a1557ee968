/*
 * Gives UI code the agency data as LiveData, taken from the data repository of the SdkManager
 * singleton on each call, with nothing cached in the view model.
 */
package co.evmetec.sdk.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import co.evmetec.sdk.SdkManager;
import co.evmetec.sdk.network.v1.responses.AgencyResponseBodyV1;
import co.evmetec.sdk.repo.DataRepository;

public class AgencyViewModel extends AndroidViewModel {
    public AgencyViewModel(@NonNull Application application) {
        super(application);
    }

    //getRepository returns data repository from the singleton
    private DataRepository getRepository(){
        return SdkManager.getInstance().getDataRepository();
    }

    public LiveData<AgencyResponseBodyV1> fetchAgency(){
        return getRepository().getAgencies();
    }
}
