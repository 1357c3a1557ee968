package co.evmetec.sdk.repo;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.network.v1.models.rp.RPContract;
import co.evmetec.sdk.network.v1.models.rp.RPContractTransportType;
import co.evmetec.sdk.network.v1.models.rp.RPContractType;
import co.evmetec.sdk.network.v1.requests.ChargeRPCouponsRequestBody;
import co.evmetec.sdk.network.v1.responses.ChargeRPCouponsResponseBody;
import co.evmetec.sdk.network.v1.responses.RPPassengerResponseBody;
import co.evmetec.sdk.network.v1.responses.rp.RPContractsResponseBody;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;
import retrofit2.Response;

/**
 * Ravpass charges: the passenger found by phone, the Ravpass contract types on sale to that phone,
 * the contract chosen (held in an RpContractState) and its charge to the server.
 */
public class RavpassRepositoryImpl implements RpContractRepository {
    private static final String TAG = "RavpassRepository";
    private final DataRepository repository;
    private final WeakReference<Context> contextRef;
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private RpContractState state = new RpContractState();
    private ReceiptPrinterCallback printerCallback;
    private String phone;
    private int selectedIndex;
    private long lastSyncTime;
    private boolean syncing;

    public RavpassRepositoryImpl(Context context, DataRepository repository) {
        this.contextRef = new WeakReference<>(context);
        this.repository = repository;
    }

    @Override
    public void saveContractState(RpContractState state) {
        this.state = state;
    }

    @Override
    public void registerCallback(ReceiptPrinterCallback cb) {
        printerCallback = cb;
    }

    @Override
    public RpContractState getCurrentContractState() {
        return state;
    }

    /** The contract types on sale to the passenger whose phone getContractStatus found. */
    @Override
    public LiveData<List<RPContractType>> getContractTypes() {
        MutableLiveData<List<RPContractType>> result = new MutableLiveData<>();
        run(() -> {
            Response<RPContractsResponseBody> response = repository.getCalypsoApi().mainApi.fetchRpContracts(phone).execute();
            RPContractsResponseBody body = response.body();
            if (ResponseMapper.isAuthError(body)) {
                repository.getCredentialsErrorLiveData().postValue(true);
            } else if (response.isSuccessful() && body != null && body.data != null && body.data.contracts != null) {
                result.postValue(body.data.contracts.contractTypes);
            } else {
                result.postValue(new ArrayList<>());
            }
        });
        return result;
    }

    /** Charges the chosen contract; code 0 when the server took it, else the server's code and text. */
    @Override
    public LiveData<ErrorDetails> getContractsFor(ExpiryInfo date) {
        MutableLiveData<ErrorDetails> result = new MutableLiveData<>();
        run(() -> {
            ErrorDetails details = new ErrorDetails();
            Response<ChargeRPCouponsResponseBody> response = repository.getCalypsoApi().mainApi.chargeRpCoupons(new ChargeRPCouponsRequestBody()).execute();
            ChargeRPCouponsResponseBody body = response.body();
            if (!response.isSuccessful() || body == null || body.status == null) {
                details.code = response.code();
                details.isFatal = true;
            } else {
                details.code = body.status.code;
                details.text = body.status.message;
            }
            result.postValue(details);
        });
        return result;
    }

    @Override
    public void addContract(RPContractTransportType transportType, RPContract contract) {
        state.transportType = transportType;
        state.setRpContract(contract);
    }

    @Override
    public void setLastSyncTime(long lastSync) {
        lastSyncTime = lastSync;
    }

    /** Whether the passenger with this phone is known to the server. */
    @Override
    public LiveData<Boolean> checkContractBalance(String code, String cardNumber) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        run(() -> {
            Response<RPPassengerResponseBody> response = repository.getCalypsoApi().mainApi.fetchRpPassenger(cardNumber).execute();
            result.postValue(response.isSuccessful() && response.body() != null && response.body().status != null
                    && response.body().status.code == 0);
        });
        return result;
    }

    @Override
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    @Override
    public boolean isSyncing() {
        return syncing;
    }

    /** Looks the passenger up by phone and keeps the phone for the contract types. */
    @Override
    public LiveData<SyncFlag> getContractStatus(String phone) {
        this.phone = phone;
        MutableLiveData<SyncFlag> result = new MutableLiveData<>();
        run(() -> {
            Response<RPPassengerResponseBody> response = repository.getCalypsoApi().mainApi.fetchRpPassenger(phone).execute();
            SyncFlag flag = new SyncFlag();
            flag.enabled = response.isSuccessful() && response.body() != null && response.body().status != null
                    && response.body().status.code == 0;
            result.postValue(flag);
        });
        return result;
    }

    @Override
    public boolean hasPendingContracts() {
        return state.getRpContract() != null || state.getPriceCents() != null;
    }

    @Override
    public LiveData<Boolean> observeLoading() {
        return loading;
    }

    private interface Call {
        void run() throws IOException;
    }

    private void run(Call call) {
        syncing = true;
        loading.postValue(true);
        repository.getExecutors().getPoolExecutor().execute(() -> {
            try {
                call.run();
            } catch (IOException e) {
                SdkLog.warn(TAG, "request failed", e);
                repository.getNetworkErrorLiveData().postValue(true);
            }
            syncing = false;
            loading.postValue(false);
        });
    }
}
