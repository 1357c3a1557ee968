/*
 * Runs one profile application for the card that the dependencies object returns. setOfflineMode
 * creates a fresh ApplyProfileState holding the refund choice and one ID upload document, and it
 * must run before the methods that read that state. clearUploads marks an image saved in the
 * per-card cache folder as pending. observeUploadResult then fetches upload links once and sends
 * each pending file on a private single-thread executor, posting the outcome of each.
 * registerListener stores the user's form, and observeStatus or observeProgress sends it, with
 * card contracts and profile dates, to the apply-for-profile endpoint on the shared pool executor.
 * Refund eligibility, cash refunds and credit-card refunds run the same way, each posting to a
 * LiveData it returns, while credential and network failures go to the shared error LiveData in
 * dependencies.
 */
package co.evmetec.sdk.repo;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavEnvironment;
import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.hoponcreditguard.CreditCardVerifyResult;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.OpenTransaction;
import co.evmetec.sdk.hravkav.TransferContract;
import co.evmetec.sdk.network.v1.ApiFactory;
import co.evmetec.sdk.network.v1.TopupTokenV1;
import co.evmetec.sdk.network.v1.UploadApi;
import co.evmetec.sdk.network.v1.models.ChargingStatus;
import co.evmetec.sdk.network.v1.models.SimpleCardContract;
import co.evmetec.sdk.network.v1.requests.ApplyForProfileRequestBody;
import co.evmetec.sdk.network.v1.requests.ApplyRefundForProfilePersonalizationRequestBody;
import co.evmetec.sdk.network.v1.requests.CheckRefundForProfilePersonalizationRequestBody;
import co.evmetec.sdk.network.v1.responses.ApplyForProfileResponseBody;
import co.evmetec.sdk.network.v1.responses.ApplyRefundForProfilePersonalizationResponseBody;
import co.evmetec.sdk.network.v1.responses.AwsProfileUploadLinksDocsResponseBody;
import co.evmetec.sdk.network.v1.responses.CheckRefundForProfilePersonalizationResponseBody;
import co.evmetec.sdk.ui.common.HOCrashManager;

import java.util.TimeZone;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class ApplyProfileDataRepository implements ProfileDataRepository {

    /**
     * Supplies the current card, the API client, executors, the shared error LiveData and the
     * other repositories; every card read and network call here goes through it.
     */
    private final DataRepository dependencies;
    /**
     * Held weakly so this repository does not keep the Context alive; once it is cleared,
     * getCachedPath throws StudentRenewalStorageException.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Used only by observeUploadResult, so upload runs are queued one after another and never
     * overlap; all other background work uses the pool executor from dependencies.
     */
    private final Executor executor;
    /**
     * Refund amount in cents from the last successful eligibility check in observeRefundCheck;
     * null until then, and copied into both refund logs and returned by getPendingCount.
     */
    public Integer refundCents;
    /**
     * Sent as the requested profile id in the apply, refund-check and refund request bodies.
     */
    private final int requestedProfileId = 45;
    /**
     * Null until setOfflineMode runs; each call replaces it whole, which drops the cached upload
     * links and resets every document status.
     */
    private ApplyProfileState state;

    /**
     * Mutable state for one application, created by setOfflineMode and read or changed by every
     * upload and submit method.
     */
    static class ApplyProfileState {
        /**
         * Refund choice passed to setOfflineMode; sent as refundRequested and returned by isReady.
         */
        private boolean isUserWantRefund;
        /**
         * Form data stored by registerListener and sent by observeStatus and observeProgress; null
         * until registerListener is called.
         */
        private ApplyProfileRequestInfo applyRequest;
        /**
         * Filled by initUploadObjects with a single document; its status moves 0 to 1 in
         * clearUploads, then 2, then 3 or back to 0 in observeUploadResult.
         */
        private ArrayList<UploadDocument> uploadObjects;
        /**
         * Upload links from fetchUploadLinksSync, cached so a later upload run in the same state
         * does not fetch them again.
         */
        private AwsProfileUploadLinksDocsResponseBody.UrlExt uploadLinks;
    }

    public ApplyProfileDataRepository(Context context, DataRepository dependencies) {
        this.dependencies = dependencies;
        this.contextRef = new WeakReference<>(context);
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the upload list with a single document whose id 1001 is the id that later receives
     * the upload links and supplies idDocumentName.
     */
    private void initUploadObjects() {
        state.uploadObjects = new ArrayList<>();
        // ID
        UploadDocument newUploadObject = new UploadDocument(1001,
                "identification.jpg",
                R.drawable.btn_upload_id_on,
                R.drawable.btn_upload_id,
                R.drawable.btn_upload_id_error);
        state.uploadObjects.add(newUploadObject);
    }

    /**
     * Converts the card's transfer contracts, dropping those that toSimpleCardContract rejects;
     * returns null instead of an empty list when there is no card or no contract is kept, so
     * callers need to test only for null.
     */
    private ArrayList<SimpleCardContract> buildSimpleCardContracts() {
        HRavkavCard hRavkavCard = dependencies.getHRavkavCard();
        if (hRavkavCard == null) {
            SdkLog.debug("DataRepository", "submitApplyForProfileRequest:hRavkavCard == null");
            return null;
        }

        ArrayList<SimpleCardContract> simpleCardContracts = new ArrayList<>();
        for (TransferContract transferContract : hRavkavCard.getTransferContracts()) {
            SimpleCardContract simpleCardContract = toSimpleCardContract(transferContract);
            if (simpleCardContract != null) {
                simpleCardContracts.add(simpleCardContract);
            }
        }
        if (simpleCardContracts.size() > 0) {
            return simpleCardContracts;
        }
        return null;
    }

    /**
     * Blocks on Retrofit's execute, so it runs only from the upload executor through
     * updateUploadObjectsUploadPathSync; every failure path returns null.
     */
    private AwsProfileUploadLinksDocsResponseBody.UrlExt fetchUploadLinksSync() {
        SdkLog.info("DataRepository", "getApplyProfileUploadLinksSync");
        HRavkavCard hRavkavCard = dependencies.getHRavkavCard();
        // The tag id is a required path value for the links call, so a missing card or tag ends
        // the fetch before any request.
        if (hRavkavCard == null || hRavkavCard.getTagId() == null) {
            SdkLog.debug("DataRepository", "getApplyProfileUploadLinksSync:hRavkavCard == null");
            return null;
        }
        long tagId = hRavkavCard.getTagId();
        try {
            Response<AwsProfileUploadLinksDocsResponseBody> awsProfileUploadLinksDocsResponse =
                    this.dependencies.getCalypsoApi().mainApi.getProfileUploadLinks(tagId, 1).execute();
            if (!awsProfileUploadLinksDocsResponse.isSuccessful() ||
                    awsProfileUploadLinksDocsResponse.body() == null ||
                    awsProfileUploadLinksDocsResponse.body().status == null) {
                return null;
            }


            // Status code 0 yields only the idDoc link from the response; code 1 raises the shared
            // credentials flag; any other code falls through to null.
            if (awsProfileUploadLinksDocsResponse.body().status.code == 0) {
                if (awsProfileUploadLinksDocsResponse.body().data == null) {
                    return null;
                }
                return awsProfileUploadLinksDocsResponse.body().data.urls.idDoc;
            } else if (awsProfileUploadLinksDocsResponse.body().status.code == 1) {
                dependencies.getCredentialsErrorLiveData().postValue(true);
                return null;
            }
        } catch (IOException e) {
            SdkLog.warn("DataRepository", "fetchRavkavStudentProfileUploadLinks", e);
            // An IOException means no response arrived, so it raises the shared network flag
            // rather than the credentials flag.
            this.dependencies.getNetworkErrorLiveData().postValue(true);
        }
        return null;
    }

    private Context getContext() {
        return contextRef.get();
    }

    /**
     * Makes sure links are cached and attaches them to document 1001; it throws a plain Exception,
     * which observeUploadResult catches to post its failure result.
     */
    private void updateUploadObjectsUploadPathSync() throws Exception {
        SdkLog.debug("DataRepository", "updateUploadObjectsUploadPathSync");
        // Fetched only when not cached, so an upload run after a failed one reuses the links kept
        // in state.
        if (state.uploadLinks == null) {
            state.uploadLinks = fetchUploadLinksSync();
        }
        if (state.uploadLinks == null) {
            throw new Exception("fail updateUploadObjectsUploadPathSync uploadLinks == null");
        }
        if (state.uploadObjects == null) {
            throw new Exception("fail updateUploadObjectsUploadPathSync uploadObjects == null");
        }
        for (final UploadDocument uploadObject : state.uploadObjects) {
            // Only the document with id 1001 gets links; a document with another id would keep
            // whatever links it had.
            if (uploadObject.documentId == 1001) {
                uploadObject.uploadLinks = state.uploadLinks;
            }
        }
    }

    @Override
    public boolean isReady() {
        // Reads the state without a null check, so setOfflineMode must have run first.
        return state.isUserWantRefund;
    }

    @Override
    public String getCachedPath() throws StudentRenewalStorageException {
        SdkLog.info("DataRepository", "getStudentWriteDir");
        if (dependencies.getHRavkavCard() == null) {
            throw new StudentRenewalStorageException("Ravkav card missing");
        }

        long tagId = dependencies.getHRavkavCard().getTagId();
        if (getContext() == null) {
            throw new StudentRenewalStorageException("context == null");
        }

        // One folder per card tag id, ending in "/" so callers can append a file name directly.
        // Tag 123 gives ".../Evmetec-rk123/".
        String cacheFolder = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Evmetec-rk" + tagId + "/";
        File root = new File(cacheFolder);
        // Creates the folder and any missing parents; when the folder already exists nothing
        // changes.
        root.mkdirs();
        SdkLog.debug("DataRepository", "getApplyProfileWriteDir:" + cacheFolder);
        return cacheFolder;
    }

    private String getPathFromUri(String uri) {
        return Uri.parse(uri).getPath();
    }

    @Override
    public ArrayList<UploadDocument> getUploads() {
        return state.uploadObjects;
    }

    @Override
    public UploadDocument getUploadByIndex(int documentIndex) {
        SdkLog.info("DataRepository", "getUploadObjectForRequest");
        if (state == null || state.uploadObjects == null) {
            throw new RuntimeException("Apply for profile not init");
        }
        for (final UploadDocument uploadObject : state.uploadObjects) {
            if (uploadObject.documentId == documentIndex) {
                return uploadObject;
            }
        }
        throw new RuntimeException("no object for requestType:" + documentIndex);
    }

    private static String getFirstThreeSegments(String path) {
        String[] segments = path.split("/");
        String response = "";
        for (int i = 0; i < 3; i++) {
            response += (segments[i] + "/");
        }
        return response;
    }

    @Override
    public void clearUploads() {
        SdkLog.info("DataRepository", "uploadObjectUpdateNeedsUpload");

        if (state.uploadObjects == null) {
            SdkLog.warn("DataRepository", "uploadObjectUpdateNeedsUpload:uploadObjects == null");
            return;
        }

        final String cachedPath;
        try {
            cachedPath = getCachedPath();
        } catch (StudentRenewalStorageException ex) {
            SdkLog.debug("DataRepository", ex);
            HOCrashManager.getInstance().logException(ex);
            return;
        }

        for (final UploadDocument uploadDocument : state.uploadObjects) {
            // The document's mimeType value is the file name appended to the cache folder, which
            // already ends in a slash.
            File uploadFile = new File(cachedPath + uploadDocument.mimeType);
            if (uploadDocument.status == 0 &&
                    uploadFile.exists()) {
                uploadDocument.status = 1;
            }
        }
    }

    /**
     * Sends one cached file as image/jpeg. The base URL, path and query parameters are split out
     * of uploadUrl and passed separately. Returns true only for an HTTP success. On failure or
     * IOException it deletes the local file, so clearUploads cannot mark the document pending
     * again until a new file is saved.
     */
    private boolean uploadStudentDocumentToAws(final String uploadUrl,
                                           final String storageFileName,
                                           final String cacheFolder) {
        UploadApi uploadApi = ApiFactory.createApi(getFirstThreeSegments(uploadUrl));
        File file = new File(cacheFolder + storageFileName);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);

        Uri uri =  Uri.parse(uploadUrl);
        // With no query string there are no parameters to forward, so the upload stops before any
        // request is made.
        if (uri.getEncodedQuery() == null) {
            SdkLog.error("DataRepository", "uploadStudentDocumentToAws:encodedQuery == null");
            return false;
        }
        // Values stay URL-encoded; "a=1&b=x%3D" gives a mapped to "1" and b to "x%3D", and a part
        // such as "b=c=d" is cut at the first "=" so b maps to "c=d".
        String[] parts = uri.getEncodedQuery().split("&");
        HashMap<String,String> queryProps = new HashMap<>();

        for (final String queryProp : parts) {
            int equalCharLocation = queryProp.indexOf("=");
            queryProps.put(queryProp.substring(0, equalCharLocation),
                    queryProp.substring(equalCharLocation + 1));
        }

        try {
            Response<?> uploadToUrl = uploadApi.uploadToUrl(getPathFromUri(uploadUrl),
                    queryProps, requestFile).execute();
            SdkLog.debug("DataRepository", "uploadStudentDocumentToAwsSync"
                    + ":storageFileName:" + storageFileName
                    + ":isSuccessful:" + uploadToUrl.isSuccessful());
            if (uploadToUrl.isSuccessful()) {
                return true;
            }
            SdkLog.debug("DataRepository", "deleted " + storageFileName + " file: " + file.delete());
            return false;
        } catch (IOException e) {
            SdkLog.debug("DataRepository", "deleted " + storageFileName + " file: " + file.delete());
            // Only IOException raises the shared network flag; an HTTP error response deletes the
            // file without raising it.
            this.dependencies.getNetworkErrorLiveData().postValue(true);
            return false;
        }
    }

    private String extractJpgName(String url) {
        // Null input, or any URL without ".jpg", gives an empty name.
        if (url == null) {
            return "";
        }
        String[] s = url.split(".jpg");
        if (s.length > 1) {
            return s[0] + ".jpg";
        }
        return "";
    }

    /**
     * Adds contracts, the user identifier and card holder data to the apply body; with no card it
     * returns and leaves those fields unset.
     */
    private void addCardDataToRequest(ApplyForProfileRequestBody request) {
        HRavkavCard hRavkavCard = dependencies.getHRavkavCard();
        if (hRavkavCard == null) {
            SdkLog.warn("DataRepository", "addCardDataToRequest:hRavkavCard == null");
            return;
        }
        request.validCardContracts = buildSimpleCardContracts();
        request.userInfo = dependencies.getUserIdentifier();
        request.cardTagId = String.valueOf(hRavkavCard.getTagId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Formatting in UTC keeps a stored date from moving to the previous or next day with the
        // device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date cardExpireDate = hRavkavCard.getCardExpire();
        if (cardExpireDate != null) {
            // Left unset when the card has no expiry date; birthDate below follows the same rule.
            request.cardExpireDate = sdf.format(cardExpireDate);
        }
        request.holderNumber = String.valueOf(hRavkavCard.getHolderNumber());
        if (hRavkavCard.getBirthDateMs() != null) {
            request.birthDate = sdf.format(new Date(hRavkavCard.getBirthDateMs()));
        }
        // Holder profile codes and dates come from the card storage's environment record, not from
        // HRavkavCard.
        RavKavEnvironment ravKavEnvironment = CalypsoApp.getInstance()
                .getRavKavCardStorage()
                .getEnvironment();
        request.holderProfile1Code = String.valueOf(ravKavEnvironment.HolderProf1Code);
        request.holderProfile2Code = String.valueOf(ravKavEnvironment.HolderProf2Code);
        // SimpleDateFormat.format(Object) accepts a Number as milliseconds since the epoch, so the
        // Long is formatted like a Date.
        request.holderProfile1Date = sdf.format(Long.valueOf(ravKavEnvironment.HolderProf1Date));
        request.holderProfile2Date = sdf.format(Long.valueOf(ravKavEnvironment.HolderProf2Date));
    }

    /**
     * Refund bodies carry only contracts and the user identifier; contracts are null when none are
     * kept.
     */
    private void addCardDataToRefundRequest(ApplyRefundForProfilePersonalizationRequestBody request) {
        request.validCardContracts = buildSimpleCardContracts();
        request.userInfo = dependencies.getUserIdentifier();
    }

    @Override
    public UploadDocument getUploadByPath(String path) {
        // Compares the argument exactly against each document's mimeType; returns null when
        // nothing matches, and throws only if setOfflineMode has not run.
        if (state.uploadObjects == null) {
            return null;
        }
        for (final UploadDocument uploadObject : state.uploadObjects) {
            if (uploadObject.mimeType.equals(path)) {
                return uploadObject;
            }
        }
        return null;
    }

    @Override
    public void registerListener(ApplyProfileRequestInfo request) {
        SdkLog.info("DataRepository", "setApplyForProfileRequestRepo");
        // Stored before the list check, so the form is kept even when the ID name cannot be
        // filled.
        state.applyRequest = request;
        if (state.uploadObjects == null) {
            SdkLog.debug("DataRepository", "setApplyForProfileRequestRepo fail uploadObjects == null");
            return;
        }
        for (final UploadDocument uploadObject : state.uploadObjects) {
            if (uploadObject.documentId == 1001) {
                // Replaces any idDocumentName the caller set with the .jpg name taken from the ID
                // document's URL, or "" when none is found.
                state.applyRequest.idDocumentName = extractJpgName(uploadObject.getUrl());
            }
        }
    }

    @Override
    public void setOfflineMode(boolean isUserWantRefund) {
        SdkLog.info("DataRepository", "initApplyProfileRequestProcess:isUserWantRefund" + isUserWantRefund);
        state = new ApplyProfileState();
        state.isUserWantRefund = isUserWantRefund;
        initUploadObjects();
    }

    @Override
    public LiveData<ResponseStatus> observeStatus() {
        SdkLog.info("DataRepository", "submitApplyForProfileRequest");
        final MutableLiveData<ResponseStatus> responseStatus = new MutableLiveData<>();
        if (dependencies.getHRavkavCard() == null) {
            SdkLog.debug("DataRepository", "submitApplyForProfileRequest:hRavkavCard == null");
            return responseStatus;
        }

        this.dependencies.getExecutors().getPoolExecutor().execute(() -> {
            try {
                this.sendApplyProfileRequest(state.applyRequest);
                TopupTokenV1 topupToken = this.dependencies.createRavkavChargeTokenPredefined();
                // Without a token no transaction is stored, but the open transaction is still
                // synced below.
                if (topupToken.topupToken != null) {
                    TopupTransaction topupTransaction = new TopupTransaction(topupToken.topupToken,
                            5, 0, 0, topupToken.operatorId);
                    topupTransaction.transactionCode = topupToken.transactionCode;
                    this.dependencies.setTopupTransaction(topupTransaction);
                }
                // Runs after the submit succeeded, so a failed submit never opens a transaction.
                this.dependencies.syncOpenRavkavTransaction();

                ResponseStatus response = new ResponseStatus();
                response.success = true;
                responseStatus.postValue(response);
            } catch (RavkavCreateTokenException e) {
                ResponseStatus response = new ResponseStatus();
                response.code = 2;
                response.message = e.getMessage();
                responseStatus.postValue(response);
            } catch (OpenTransaction.OpenTransactionException e) {
                ResponseStatus response = new ResponseStatus();
                response.code = 3;
                response.message = e.getMessage();
                responseStatus.postValue(response);
                // Besides the returned status, the shared charging status gets
                // FAIL_OPEN_TRANSACTION.
                this.dependencies.postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
            } catch (AuthException e) {
                this.dependencies.getCredentialsErrorLiveData().postValue(true);
            } catch (SubmitProfileRequestException e) {
                ResponseStatus response = new ResponseStatus();
                response.code = 301;
                response.message = e.getMessage();
                responseStatus.postValue(response);
            }
        });
        return responseStatus;
    }

    @Override
    public LiveData<RetryPolicy> observeDocument(String slipId) {
        SdkLog.info("DataRepository", "applyProfileRefundWithCash");

        final MutableLiveData<RetryPolicy> reportBack = new MutableLiveData<>();

        dependencies.getExecutors().getPoolExecutor().execute(() -> {
            try {
                requestRefundWithCash(slipId);
                RetryPolicy retryPolicy = new RetryPolicy();
                retryPolicy.retryEnabled = true;
                RefundRequestParams refundSentLog = new RefundRequestParams();
                // Null when observeRefundCheck has not succeeded in this repository instance.
                refundSentLog.refundCents = refundCents;

                if (dependencies.getHRavkavCard() != null) {
                    refundSentLog.tagId = dependencies.getHRavkavCard().getTagId();
                }
                dependencies.getSettingsRepo().clearEventHandler(refundSentLog);
                reportBack.postValue(retryPolicy);
            } catch (CreateApplyRefundProfilePersonalizationException createApplyRefundProfilePersonalizationException) {
                RetryPolicy retryPolicy = new RetryPolicy();
                retryPolicy.maxAttempts = 2;
                reportBack.postValue(retryPolicy);
            } catch (AuthException e) {
                this.dependencies.getCredentialsErrorLiveData().postValue(true);
            }
        });
        return reportBack;
    }

    @Override
    public LiveData<StatusInfo> observeProgress() {
        SdkLog.info("DataRepository", "submitApplyForProfileRequest");
        final MutableLiveData<StatusInfo> responseStatus = new MutableLiveData<>();
        if (dependencies.getHRavkavCard() == null) {
            SdkLog.debug("DataRepository", "submitApplyForProfileRequest:hRavkavCard == null");
            return responseStatus;
        }

        this.dependencies.getExecutors().getPoolExecutor().execute(() -> {
            try {
                sendApplyProfileRequest(state.applyRequest);
                StatusInfo response = new StatusInfo();
                response.success = true;
                responseStatus.postValue(response);
            } catch (AuthException e) {
                this.dependencies.getCredentialsErrorLiveData().postValue(true);
            } catch (SubmitProfileRequestException e) {
                StatusInfo response = new StatusInfo();
                response.code = 301;
                response.message = e.getMessage();
                responseStatus.postValue(response);
            }
        });
        return responseStatus;
    }

    @Override
    public LiveData<UploadResult> observeUploadResult() {
        SdkLog.info("DataRepository", "uploadApplyProfileDocs");
        HOCrashManager.getInstance().log(0, "DataRepository", "uploadApplyProfileDocs");
        final MutableLiveData<UploadResult> uploadResult = new MutableLiveData<>();
        executor.execute(() -> {
            try {
                updateUploadObjectsUploadPathSync();
                String cachedPath = getCachedPath();
                if (state.uploadObjects == null) {
                    throw new Exception("uploadObjects == null");
                }
                for (final UploadDocument uploadDocument : state.uploadObjects) {
                    if (uploadDocument.status == 1) {
                        // Status 2 while sending, so a document is not pending during its upload.
                        uploadDocument.status = 2;
                        boolean uploadAwsSuccess = uploadStudentDocumentToAws(uploadDocument.getUrl(),
                                uploadDocument.mimeType,
                                cachedPath);
                        UploadResult currentResult = new UploadResult();
                        if (uploadAwsSuccess) {
                            uploadDocument.status = 3;
                        } else {
                            // Back to 0 because the local file was deleted, so a new file must be
                            // saved before clearUploads marks it pending again.
                            uploadDocument.status = 0;
                        }
                        currentResult.success = uploadAwsSuccess;
                        currentResult.upload = uploadDocument;
                        uploadResult.postValue(currentResult);
                    }
                }
            } catch(Exception e) {
                SdkLog.debug("DataRepository", e);
                uploadResult.postValue(new UploadResult());
            }
        });
        return uploadResult;
    }

    @Override
    public LiveData<CheckRefundForProfilePersonalizationRepoResponse> observeRefundCheck() {
        SdkLog.info("DataRepository", "checkRefundForProfilePersonalization");
        final MutableLiveData<CheckRefundForProfilePersonalizationRepoResponse> reportBack = new MutableLiveData<>();
        new CheckRefundForProfilePersonalizationRepoResponse();

        this.dependencies.getExecutors().getPoolExecutor().execute(() -> {
            ArrayList<SimpleCardContract> simpleCardContracts = buildSimpleCardContracts();
            if (simpleCardContracts == null) {
                CheckRefundForProfilePersonalizationRepoResponse checkRefundForProfilePersonalizationRepoResponse = new CheckRefundForProfilePersonalizationRepoResponse();
                checkRefundForProfilePersonalizationRepoResponse.isSuccessful = true;
                checkRefundForProfilePersonalizationRepoResponse.refundEligible = false;
                reportBack.postValue(checkRefundForProfilePersonalizationRepoResponse);
                return;
            }

            CheckRefundForProfilePersonalizationRequestBody checkRefundForProfilePersonalizationRequestBody =
                    new CheckRefundForProfilePersonalizationRequestBody();
            checkRefundForProfilePersonalizationRequestBody.requestedProfileId = requestedProfileId;
            checkRefundForProfilePersonalizationRequestBody.validCardContracts = simpleCardContracts;
            try {
                Response<CheckRefundForProfilePersonalizationResponseBody> checkRefundForProfilePersonalizationResponse =
                        this.dependencies.getCalypsoApi().mainApi.checkRefundForProfilePersonalization(checkRefundForProfilePersonalizationRequestBody).execute();
                if (checkRefundForProfilePersonalizationResponse.isSuccessful() &&
                        checkRefundForProfilePersonalizationResponse.body() != null &&
                        checkRefundForProfilePersonalizationResponse.body().status != null) {

                    if (checkRefundForProfilePersonalizationResponse.body().status.code == 0) {
                        CheckRefundForProfilePersonalizationRepoResponse checkRefundForProfilePersonalizationRepoResponse2 = new CheckRefundForProfilePersonalizationRepoResponse();
                        // Kept for getPendingCount and for the refund logs written after a later
                        // refund call.
                        this.refundCents = checkRefundForProfilePersonalizationResponse.body().data.amountCents;
                        checkRefundForProfilePersonalizationRepoResponse2.isSuccessful = true;
                        checkRefundForProfilePersonalizationRepoResponse2.refundCents = checkRefundForProfilePersonalizationResponse.body().data.amountCents;
                        checkRefundForProfilePersonalizationRepoResponse2.refundEligible = checkRefundForProfilePersonalizationResponse.body().data.refundEligible;
                        reportBack.postValue(checkRefundForProfilePersonalizationRepoResponse2);
                        return;
                    }
                    else if (checkRefundForProfilePersonalizationResponse.body().status.code == 1) {
                        this.dependencies.getCredentialsErrorLiveData().postValue(true);
                        return;
                    }
                }
            } catch (Exception e) {
                SdkLog.debug("DataRepository", e);
            }

            // Reached on an HTTP error, a missing body or status, a status other than 0 or 1, or
            // any exception.
            CheckRefundForProfilePersonalizationRepoResponse checkRefundForProfilePersonalizationRepoResponse1 = new CheckRefundForProfilePersonalizationRepoResponse();
            checkRefundForProfilePersonalizationRepoResponse1.isSuccessful = false;
            reportBack.postValue(checkRefundForProfilePersonalizationRepoResponse1);

        });
        return reportBack;
    }

    /**
     * Blocking call that reads state, so setOfflineMode must run first; it returns only when the
     * response has status 0, and every other outcome throws SubmitProfileRequestException.
     */
    public void sendApplyProfileRequest(ApplyProfileRequestInfo applyForProfileRequest) throws SubmitProfileRequestException, AuthException {
        ApplyForProfileRequestBody applyForProfileData = new ApplyForProfileRequestBody(requestedProfileId);
        applyForProfileData.refundRequested = state.isUserWantRefund;
        copyRequestFields(applyForProfileData, applyForProfileRequest);
        // Runs after copyRequestFields, so a birth date read from the card replaces the one the
        // user entered; without a card date the user's value stays.
        addCardDataToRequest(applyForProfileData);

        try {
            Response<ApplyForProfileResponseBody> applyForProfileResponse =
                    this.dependencies.getCalypsoApi().mainApi.applyForProfile(applyForProfileData).execute();
            if (applyForProfileResponse.isSuccessful() &&
                    applyForProfileResponse.body() != null &&
                    applyForProfileResponse.body().status != null &&
                    applyForProfileResponse.body().status.code == 0) {
                return;
            }
        } catch (IOException e) {
            // A network failure is reported the same way as a rejected submit, so callers cannot
            // tell the two apart.
            throw new SubmitProfileRequestException();
        }

        throw new SubmitProfileRequestException();
    }

    private void copyRequestFields(ApplyForProfileRequestBody body, ApplyProfileRequestInfo request) {
        body.firstName = request.firstName;
        body.lastName = request.lastName;
        body.personalId = request.personalId;
        body.email = request.email;
        body.birthDate = request.birthDate;
        body.idDocumentName = request.idDocumentName;
    }

    /**
     * Sends a cash refund with slipId; status 0 returns the refund data, status 1 throws
     * AuthException, and any other outcome throws
     * CreateApplyRefundProfilePersonalizationException.
     */
    private ApplyRefundForProfilePersonalizationResponseBody.RefundAmount requestRefundWithCash(String slipId) throws CreateApplyRefundProfilePersonalizationException, AuthException {
        ApplyRefundForProfilePersonalizationRequestBody applyRefundForProfilePersonalizationRequestBody =
                new ApplyRefundForProfilePersonalizationRequestBody(requestedProfileId);
        addCardDataToRefundRequest(applyRefundForProfilePersonalizationRequestBody);
        applyRefundForProfilePersonalizationRequestBody.refundMethod = "cash";
        applyRefundForProfilePersonalizationRequestBody.slipId = slipId;
        try {
            Response<ApplyRefundForProfilePersonalizationResponseBody> applyRefundForProfilePersonalizationResponse =
                    this.dependencies.getCalypsoApi().mainApi.applyRefundForProfilePersonalization(applyRefundForProfilePersonalizationRequestBody).execute();
            if (applyRefundForProfilePersonalizationResponse.isSuccessful() &&
                    applyRefundForProfilePersonalizationResponse.body() != null &&
                    applyRefundForProfilePersonalizationResponse.body().status != null) {
                if (applyRefundForProfilePersonalizationResponse.body().status.code == 0) {
                    return applyRefundForProfilePersonalizationResponse.body().data;
                }
                else if (applyRefundForProfilePersonalizationResponse.body().status.code == 1) {
                    // Thrown inside the try, but it is not an IOException, so it reaches the
                    // caller unchanged.
                    throw new AuthException();
                }
            }
        } catch (IOException e) {
            throw new CreateApplyRefundProfilePersonalizationException(e);
        }

        throw new CreateApplyRefundProfilePersonalizationException();
    }

    @Override
    public boolean hasPendingUploads() {
        SdkLog.info("DataRepository", "isNeedUploadApplyProfileDocs");
        if (state == null || state.uploadObjects == null) {
            return false;
        }
        boolean isNeedUpload = false;
        for (UploadDocument uploadObject : state.uploadObjects) {
            if (uploadObject.status == 1) {
                isNeedUpload = true;
                break;
            }
        }
        SdkLog.debug("DataRepository", "isNeedUploadStudentDocs:" + isNeedUpload);
        return isNeedUpload;
    }

    /**
     * Returns null for contracts whose event is not valid or that the rules below reject; a kept
     * contract gets profile, ett, raw counter and a type.
     */
    private SimpleCardContract toSimpleCardContract(TransferContract transferContract) {
        if (!transferContract.eventValid) {
            return null;
        }
        SimpleCardContract simpleCardContract = new SimpleCardContract();
        simpleCardContract.profileId = transferContract.customerProfile;
        // Two digits are combined into one code; ettA 6 and ettB 2 give 62.
        simpleCardContract.ett = transferContract.ettA * 10 + transferContract.ettB;
        simpleCardContract.counterValue = transferContract.rawCounter;

        // ettA 6 is kept only with shareCode 200 and a positive counter, as stored value; every
        // other ettA 6 contract is dropped.
        if (transferContract.ettA == 6) {
            if (transferContract.shareCode == 200) {
                simpleCardContract.contractType = SimpleCardContract.CONTRACT_TYPE_STORED_VALUE;
                if (transferContract.rawCounter > 0) {
                    return simpleCardContract;
                }
            }
            return null;
        } else if (transferContract.ettA == 1 || transferContract.ettA == 7) {
            simpleCardContract.contractType = SimpleCardContract.CONTRACT_TYPE_MULTI_RIDE;
            if (transferContract.rawCounter > 0) {
                return simpleCardContract;
            }
            return null;
        }
        // Any other ettA is kept as other, whatever its counter.
        simpleCardContract.contractType = SimpleCardContract.CONTRACT_TYPE_OTHER;
        return simpleCardContract;
    }

    @Override
    public Integer getPendingCount() {
        // Null before a successful observeRefundCheck.
        return refundCents;
    }

    @Override
    public LiveData<FareSettings> observeUploadRequest(CardInfo cardInfo) {
        SdkLog.info("DataRepository", "applyProfileRefundWithCC");

        final MutableLiveData<FareSettings> reportBack = new MutableLiveData<>();

        dependencies.getExecutors().getPoolExecutor().execute(() -> {
            try {
                String environment = dependencies.getCouponRepository().createCreditGuardSessionId();

                CreditCardVerifyResult creditCardVerifyResult = createCreditGuardSession(environment, cardInfo);
                requestRefundWithCreditCard(cardInfo, creditCardVerifyResult);
                RefundRequestParams refundSentLog = new RefundRequestParams();
                refundSentLog.refundCents = refundCents;

                if (dependencies.getHRavkavCard() != null) {
                    refundSentLog.tagId = dependencies.getHRavkavCard().getTagId();
                }
                // The log carries the last four digits and serial from cardInfo and the card id
                // returned by verification.
                refundSentLog.setLast4Digits(cardInfo.getLast4Digits());
                refundSentLog.setCardSerial(cardInfo.cardSerial);
                refundSentLog.setCardToken(creditCardVerifyResult.cardId);
                dependencies.getSettingsRepo().registerEventHandler(refundSentLog);
                FareSettings refundResult = new FareSettings();
                refundResult.enabled = true;
                reportBack.postValue(refundResult);
            } catch (CreateCreditGuardSessionException createCreditGuardSessionException) {
                FareSettings refundResult = new FareSettings();
                refundResult.maxFare = 71;
                reportBack.postValue(refundResult);
            } catch (CardVerifyException cardVerifyException) {
                FareSettings refundResult = new FareSettings();
                refundResult.maxFare = 1;
                reportBack.postValue(refundResult);
            } catch (CreateApplyRefundProfilePersonalizationException createApplyRefundProfilePersonalizationException) {
                FareSettings refundResult = new FareSettings();
                refundResult.maxFare = 2;
                reportBack.postValue(refundResult);
            } catch (AuthException authException) {
                this.dependencies.getCredentialsErrorLiveData().postValue(true);
            }
        });
        return reportBack;
    }

    /**
     * Same flow as requestRefundWithCash with method "credit", using the card id and transaction
     * id from verification and the expiry from cardInfo.getExpiryDate.
     */
    private ApplyRefundForProfilePersonalizationResponseBody.RefundAmount requestRefundWithCreditCard(CardInfo cardInfo, CreditCardVerifyResult creditCardVerifyResult) throws CreateApplyRefundProfilePersonalizationException, AuthException {
        ApplyRefundForProfilePersonalizationRequestBody applyRefundForProfilePersonalizationRequestBody =
                new ApplyRefundForProfilePersonalizationRequestBody(requestedProfileId);
        addCardDataToRefundRequest(applyRefundForProfilePersonalizationRequestBody);
        applyRefundForProfilePersonalizationRequestBody.refundMethod = "credit";
        applyRefundForProfilePersonalizationRequestBody.cardToken = creditCardVerifyResult.cardId;
        applyRefundForProfilePersonalizationRequestBody.cardExpiry = cardInfo.getExpiryDate();
        applyRefundForProfilePersonalizationRequestBody.authNumber = creditCardVerifyResult.tranId;
        try {
            Response<ApplyRefundForProfilePersonalizationResponseBody> applyRefundForProfilePersonalizationResponse =
                    this.dependencies.getCalypsoApi().mainApi.applyRefundForProfilePersonalization(applyRefundForProfilePersonalizationRequestBody).execute();
            if (applyRefundForProfilePersonalizationResponse.isSuccessful() &&
                    applyRefundForProfilePersonalizationResponse.body() != null && applyRefundForProfilePersonalizationResponse.body().status != null) {
                if (applyRefundForProfilePersonalizationResponse.body().status.code == 0) {
                    return applyRefundForProfilePersonalizationResponse.body().data;
                }
                else if (applyRefundForProfilePersonalizationResponse.body().status.code == 1) {
                    throw new AuthException();
                }
            }
        } catch (IOException e) {
            throw new CreateApplyRefundProfilePersonalizationException(e);
        }

        throw new CreateApplyRefundProfilePersonalizationException();
    }

    /**
     * Passes CardInfo fields in order to the coupon repository's blocking token call, with
     * isBlocked as its forceTest value; failures arrive as CardVerifyException or
     * CreateCreditGuardSessionException from the caller's try.
     */
    private CreditCardVerifyResult createCreditGuardSession(String environment, CardInfo cardInfo) throws CardVerifyException {
        String cardNumber = cardInfo.cardNumber;
        String cardId = cardInfo.cardSerial;
        String expire = cardInfo.getExpiryKey();
        String ownerId = cardInfo.holderName;
        String cardKey = cardInfo.cardType;
        boolean forceTest = cardInfo.isBlocked;
        return dependencies.getCouponRepository().createCreditCardTokenSync(environment, cardNumber, cardId, expire, ownerId, cardKey, forceTest);
    }
}
