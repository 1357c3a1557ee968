/*
 * Declares a repository for RP contracts. It saves and returns the current contract state, adds
 * contracts by transport type, and records the last sync time and the selected index. It reports
 * contract types, per-date results, balance checks, contract status and loading through LiveData,
 * and pending contracts and syncing through plain getters.
 */
package co.evmetec.sdk.repo;

import androidx.lifecycle.LiveData;

import co.evmetec.sdk.network.v1.models.rp.RPContract;
import co.evmetec.sdk.network.v1.models.rp.RPContractTransportType;
import co.evmetec.sdk.network.v1.models.rp.RPContractType;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;

import java.util.List;

public interface RpContractRepository {
    void saveContractState(RpContractState state);

    void registerCallback(ReceiptPrinterCallback cb);

    RpContractState getCurrentContractState();

    LiveData<List<RPContractType>> getContractTypes();

    LiveData<ErrorDetails> getContractsFor(ExpiryInfo date);

    void addContract(RPContractTransportType transportType, RPContract contract);

    void setLastSyncTime(long lastSync);

    LiveData<Boolean> checkContractBalance(String code, String cardNumber);

    void setSelectedIndex(int position);

    boolean isSyncing();
    LiveData<SyncFlag> getContractStatus(String contractStatus);

    boolean hasPendingContracts();

    LiveData<Boolean> observeLoading();
}
