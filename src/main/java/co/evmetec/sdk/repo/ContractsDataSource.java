package co.evmetec.sdk.repo;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The LiveData methods let callers observe later changes. getCount and hasPendingSync return the
 * value at the time of the call.
 */
public interface ContractsDataSource {
    LiveData<FineCodes> observeState();

    LiveData<List<Pair<String, String>>> loadPrefixOptions(Context context);

    LiveData<List<Pair<String, String>>> loadOperatorOptions(Context context);

    int getCount();

    boolean hasPendingSync();

    LiveData<RetryState> observeProfile(DocumentLabels documentLabels);

    LiveData<Boolean> observeFlag(PersonName flagKey);

    LiveData<CountState> observeContracts(TokenHolder token);

    void refresh();
}
