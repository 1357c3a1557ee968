package co.evmetec.sdk.repo;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The LiveData methods let callers observe later changes. getFineStatus and hasPendingSync return the
 * value at the time of the call.
 */
public interface ContractsDataSource {
    LiveData<FineCodes> getFineCodes();

    LiveData<List<Pair<String, String>>> observeFineDetails(Context context);

    LiveData<List<Pair<String, String>>> getFineSummary(Context context);

    int getFineStatus();

    boolean hasPendingSync();

    LiveData<RetryState> searchFine(DocumentLabels documentLabels);

    LiveData<Boolean> payFine(PersonName flagKey);

    LiveData<CountState> payFine(TokenHolder token);

    void refresh();
}
