/*
 * Contract for a profile's document uploads. Callers can list uploads, look one up by index or
 * path, clear them, and check pending counts and readiness. LiveData streams publish document,
 * request, status, progress, upload-result and refund-check updates. A listener can be registered,
 * and offline mode can be switched.
 */
package co.evmetec.sdk.repo;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;

public interface ProfileDataRepository {

    String getCachedPath() throws StudentRenewalStorageException;

    ArrayList<UploadDocument> getUploads();

    LiveData<RetryPolicy> observeDocument(String path);

    LiveData<FareSettings> observeUploadRequest(CardInfo cardInfo);

    LiveData<ResponseStatus> observeStatus();

    LiveData<StatusInfo> observeProgress();

    LiveData<UploadResult> observeUploadResult();

    LiveData<CheckRefundForProfilePersonalizationRepoResponse> observeRefundCheck();

    UploadDocument getUploadByIndex(int index);

    UploadDocument getUploadByPath(String path);

    Integer getPendingCount();

    boolean hasPendingUploads();

    boolean isReady();

    void clearUploads();

    void registerListener(ApplyProfileRequestInfo info);

    void setOfflineMode(boolean value);

}
