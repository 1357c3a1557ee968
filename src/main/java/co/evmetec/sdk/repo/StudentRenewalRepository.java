/*
 * Runs the student-profile renewal for the card held in the shared session, keeping the profile to
 * extend, the documents to upload with a status each, the fetched parameters, the upload links and
 * the collected student data. saveHorkProfile must come first: it builds the document list that
 * most other methods read. Documents saved as local JPEG files in a per-card picture directory are
 * marked for upload by clearStudentData, then getRenewalState fetches upload links and sends each
 * marked file, posting one result per document. getRavkavParameters caches the parameters whose
 * school year the link fetch and saveStudentData need. Blocking network and database work runs on
 * executors, and results reach callers through LiveData.
 */
package co.evmetec.sdk.repo;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.evmetec.sdk.R;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.data.HOCacheManager;
import co.evmetec.sdk.database.entity.ReceiptTemplate;
import co.evmetec.sdk.hravkav.HORKProfileDate;
import co.evmetec.sdk.hravkav.HRavkavCard;
import co.evmetec.sdk.hravkav.OpenTransaction;
import co.evmetec.sdk.network.v1.AcademyInfo;
import co.evmetec.sdk.network.v1.ApiFactory;
import co.evmetec.sdk.network.v1.RavkavParametersV1;
import co.evmetec.sdk.network.v1.StudentDataV1;
import co.evmetec.sdk.network.v1.TopupTokenV1;
import co.evmetec.sdk.network.v1.UploadApi;
import co.evmetec.sdk.network.v1.UploadLinksV1;
import co.evmetec.sdk.network.v1.models.ChargingStatus;
import co.evmetec.sdk.network.v1.requests.AutoApprovedTopupRequestBody;
import co.evmetec.sdk.network.v1.responses.RavkKavParametersResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.TopupTokenResponseBody;
import co.evmetec.sdk.network.v1.responses.UploadLinksResponseBodyV1;
import co.evmetec.sdk.ui.common.HOCrashManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class StudentRenewalRepository implements RavkavRepository {

    /**
     * Only getRenewalState uses this executor, so uploads run one at a time in list order and
     * never overlap a second upload batch.
     */
    private final Executor executor;
    /**
     * Held weakly so the repository does not keep the Context alive; getContext can therefore
     * return null, which getStudentRenewalStorage checks.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Fetched lazily by updateUploadPathsSync and reused until saveHorkProfile sets it back to
     * null.
     */
    private UploadLinksV1 uploadLinks;
    /**
     * Set by saveHorkProfile; its id decides isStudentLoaded, which in turn decides whether the
     * ravkav document is requested.
     */
    private HORKProfileDate profileDate;
    private boolean renewalStarted;
    /**
     * Set by saveStudentData and cleared by reset; isStudentActive reports whether it is present.
     */
    private StudentDataV1 studentData;
    /**
     * Filled by the first successful getRavkavParameters call and reused by every later call, by
     * fetchUploadLinksSync and by saveStudentData.
     */
    private RavkavParametersV1 ravkavParams;
    /**
     * Null until saveHorkProfile runs; isStudentEligible and getProfileById iterate it without a
     * null check, so they must only be called after that.
     */
    private ArrayList<UploadDocument> uploadObjects;
    /**
     * Shared session supplying the card, API client, device and operator ids, executors, database
     * and the error LiveData this class posts to.
     */
    private final DataRepository session;
    /**
     * One LiveData instance shared by getStudentLive, postAcademy and reset, so observers of any
     * of them see the same value.
     */
    private final MutableLiveData<AcademyInfo> selectedAcademy;

    public StudentRenewalRepository(Context context, DataRepository session) {
        this.session = session;
        this.contextRef = new WeakReference<>(context);
        this.selectedAcademy = new MutableLiveData<>();
        this.renewalStarted = false;
        executor = Executors.newSingleThreadExecutor();
    }

    private String toPath(String downloadLink) {
        Uri uri = Uri.parse(downloadLink);
        return uri.getPath();
    }

    // Request types: 1001 id, 1002 academic confirmation, 1003 student card, 1004 ravkav
    private void initUploadObjects() {
        // Each call replaces the list, so statuses from an earlier profile are dropped; the file
        // name given to each document is the name later looked up in the storage directory.
        uploadObjects = new ArrayList<>();
        uploadObjects.add(new UploadDocument(1001, "identification.jpg", R.drawable.btn_upload_id_on, R.drawable.btn_upload_id, R.drawable.btn_upload_id_error));
        uploadObjects.add(new UploadDocument(1002, "academic_confirmation.jpg", R.drawable.btn_academydoc_on, R.drawable.btn_academydoc, R.drawable.btn_academydoc_error));
        uploadObjects.add(new UploadDocument(1003, "student_card.jpg", R.drawable.btn_studentcard_on, R.drawable.btn_studentcard, R.drawable.btn_studentcard_error));
        // Reads profileDate, so saveHorkProfile sets the profile before calling this; a student
        // profile (id 3 or 19) gets three documents, any other profile four.
        if (!isStudentLoaded()) {
            uploadObjects.add(new UploadDocument(1004, "ravkav.jpg", R.drawable.btn_studentcard_on, R.drawable.btn_studentcard, R.drawable.btn_studentcard_error));
        }
    }

    /**
     * Returns null once the Context has been garbage-collected.
     */
    private Context getContext() {
        return contextRef.get();
    }

    /**
     * Blocking network call, so it must run off the main thread. Returns null when there is no
     * card or tag id, when the parameters have not been fetched yet, on any non-zero status, or on
     * an IO failure. Status 1 also posts an auth error, and an IO failure posts a network error.
     */
    private UploadLinksV1 fetchUploadLinksSync() {
        SdkLog.info("DataRepository", "getRavkavStudentProfileUploadLinksSync");
        HRavkavCard hRavkavCard = session.getHRavkavCard();
        if (hRavkavCard == null || hRavkavCard.getTagId() == null) {
            SdkLog.debug("DataRepository", "getRavkavStudentProfileUploadLinksSync:hRavkavCard == null");
            return null;
        }
        // Safe to unbox here because the null tag id returned above.
        long serialNumber = hRavkavCard.getTagId();
        // Stays null until getRavkavParameters has succeeded, in which case no request is sent.
        String academicSchoolYear = ravkavParams != null ? ravkavParams.academicSchoolYear : null;
        if (academicSchoolYear == null) {
            SdkLog.debug("DataRepository", "getRavkavStudentProfileUploadLinksSync:academicSchoolYear == null");
            return null;
        }

        try {
            Call<UploadLinksResponseBodyV1> call = session.getCalypsoApi().mainApi.fetchUploadLinks(serialNumber, academicSchoolYear);

            Response<UploadLinksResponseBodyV1> response = call.execute();
            // Only status 0 with a data block yields links; an HTTP error, missing body or status,
            // or any other code falls through to null.
            if (response.isSuccessful() && response.body() != null && response.body().status != null) {
                if (response.body().status.code == 0 && response.body().data != null) {
                    return response.body().data.uploadLinks;
                }
                // Code 1 raises the shared credentials error before returning null.
                if (response.body().status.code == 1) {
                    session.getCredentialsErrorLiveData().postValue(true);
                }
            }
        } catch (IOException e) {
            SdkLog.error("DataRepository", "fetchRavkavStudentProfileUploadLinks", e);
            session.getNetworkErrorLiveData().postValue(true);
        }
        return null;
    }

    /**
     * Throws when links cannot be fetched or saveHorkProfile was never called; getRenewalState
     * catches this and posts an empty result.
     */
    private void updateUploadPathsSync() throws Exception {
        SdkLog.debug("DataRepository", "updateUploadObjectsUploadPathSync");
        // Links are fetched once per profile; later calls reuse them without a network request.
        if (uploadLinks == null) {
            uploadLinks = fetchUploadLinksSync();
        }
        if (uploadLinks == null) {
            throw new Exception("fail updateUploadObjectsUploadPathSync uploadLinks == null");
        }
        if (uploadObjects == null) {
            throw new Exception("fail updateUploadObjectsUploadPathSync uploadObjects == null");
        }
        // Each document takes the link field matching its id; an id without a case keeps whatever
        // it held before.
        for (UploadDocument upload : uploadObjects) {
            switch (upload.documentId) {
                case 1001:
                    upload.setLocalPath(uploadLinks.idDoc);
                    break;
                case 1002:
                    upload.setLocalPath(uploadLinks.academicDoc);
                    break;
                case 1003:
                    upload.setLocalPath(uploadLinks.studentCard);
                    break;
                case 1004:
                    upload.setLocalPath(uploadLinks.ravkavDoc);
                    break;
            }
        }
    }

    @Override
    public void saveStudentData(StudentDataV1 info) {
        HOCrashManager.getInstance().log(0, "DataRepository", "setStudentRenewalData");
        SdkLog.info("DataRepository", "setStudentRenewalData");
        // The school year is overwritten only when parameters were fetched; otherwise the caller's
        // own value is kept.
        if (ravkavParams != null) {
            info.academicSchoolYear = ravkavParams.academicSchoolYear;
        }

        // The profile date is written as eight digits, year then month then day.
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        HORKProfileDate hrkProfileDate = profileDate;
        if (hrkProfileDate != null) {
            info.profileIdToExtendId = hrkProfileDate.id;
            info.profileIdToExtendDate = df.format(hrkProfileDate.date);
        }

        // Returning here skips the document names, the write flag, the cache entry and the
        // studentData field, so nothing is kept when saveHorkProfile was never called.
        if (uploadObjects == null) {
            SdkLog.debug("DataRepository", "setStudentRenewalData fail uploadObjects == null");
            return;
        }
        for (UploadDocument uploadObject : uploadObjects) {
            switch (uploadObject.documentId) {
                case 1001:
                    info.idDocName = trimToJpgName(uploadObject.getUrl());
                    break;
                case 1002:
                    info.academicDocName = trimToJpgName(uploadObject.getUrl());
                    break;
                case 1003:
                    info.studentDocName = trimToJpgName(uploadObject.getUrl());
                    break;
                case 1004:
                    info.ravKavDocName = trimToJpgName(uploadObject.getUrl());
                    break;
            }
        }

        // Uses the same test that adds the fourth document in initUploadObjects, so the flag is
        // true exactly when the ravkav document was requested.
        info.writeContractAndProfile = !isStudentLoaded();
        try {
            if (getStudentId() != null) {
                // Cached under the per-card key with the current time; with no card getStudentId
                // is null and caching is skipped, and a cache IOException is only logged while the
                // data is still kept below.
                HOCacheManager.getInstance(getContext(), new Gson()).put(getStudentId(), new Date(), info);
            }
        } catch (IOException e) {
            SdkLog.warn("DataRepository", e);
        }
        this.studentData = info;
        SdkLog.debug("DataRepository", "setStudentRenewalData:done:studentData" + studentData.toString());
    }

    @Override
    public void saveDefaultAcademy(AcademyInfo info) {
        SdkLog.info("DataRepository", "saveDefaultAcademy");
        // The academy is stored in template fields: id as pageNumber, name as header and code as
        // footer; getStudentLive reads them back with the same mapping.
        ReceiptTemplate template = new ReceiptTemplate();
        template.pageNumber = info.id;
        template.header = info.name;
        template.footer = info.code;
        // The insert runs asynchronously on the session's serial executor, the same executor
        // getStudentLive uses to read it back.
        session.getExecutors().getSerialExecutor().execute(() -> session.getDatabase()
                .getTemplateDao()
                .insertTemplate(template));
    }

    /**
     * Returns the card's directory path ending in "/", so callers append a document file name
     * directly; throws when there is no card or the Context is gone.
     */
    @Override
    public String getStudentRenewalStorage() throws StudentRenewalStorageException {
        SdkLog.info("DataRepository", "getStudentWriteDir");
        if (session.getHRavkavCard() == null) {
            throw new StudentRenewalStorageException("Ravkav card missing");
        }
        long serialNum = session.getHRavkavCard().getTagId();

        if (getContext() == null) {
            throw new StudentRenewalStorageException("context == null");
        }
        String storageLoc = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Evmetec-rk" + serialNum + "/";
        File storageDir = new File(storageLoc);
        // Creates the directory when absent; the result is not checked, so an already existing
        // directory is fine.
        storageDir.mkdirs();
        SdkLog.debug("DataRepository", "getStudentWriteDir:" + storageLoc);
        return storageLoc;
    }

    /**
     * Deletes each document's local file from the card directory but leaves the document list and
     * statuses as they are; a storage error is logged and nothing is deleted.
     */
    @Override
    public void clearCache() {
        SdkLog.info("DataRepository", "deletedSavedDocsForStudent");
        String dir;
        try {
            dir = getStudentRenewalStorage();
        } catch (StudentRenewalStorageException e) {
            SdkLog.warn("DataRepository", e);
            HOCrashManager.getInstance().logException(e);
            return;
        }
        if (uploadObjects == null) {
            return;
        }
        for (UploadDocument upload : uploadObjects) {
            // The field holds the file name given in initUploadObjects, such as
            // "student_card.jpg".
            File file = new File(dir + upload.mimeType);
            boolean exists = file.exists();
            SdkLog.debug("DataRepository", "deletedSavedDocsForStudent:" + upload.mimeType + ":exists:" + exists);
            if (exists) {
                boolean isDelete = file.delete();
                SdkLog.debug("DataRepository", "deletedSavedDocsForStudent:" + upload.mimeType + ":deleted:" + isDelete);
            }
        }
    }

    @Override
    public LiveData<RavkavParametersV1> getRavkavParametersLive() {
        SdkLog.info("DataRepository", "fetchRavkavParams");
        // Delegates with false, sharing the cached parameters with direct callers.
        return getRavkavParameters(false);
    }

    /**
     * True when at least one document file already exists in the card directory; false when
     * storage is unavailable or the list has not been built.
     */
    @Override
    public boolean isRenewalPending() {
        SdkLog.info("DataRepository", "hasSavedDocsForStudent");
        boolean isExists = false;
        String dir;
        try {
            dir = getStudentRenewalStorage();
        } catch (StudentRenewalStorageException e) {
            SdkLog.warn("DataRepository", e);
            HOCrashManager.getInstance().logException(e);
            return false;
        }
        if (uploadObjects != null) {
            for (UploadDocument upload : uploadObjects) {
                if (new File(dir + upload.mimeType).exists()) {
                    SdkLog.info("DataRepository", "hasPerviousData:true");
                    isExists = true;
                    break;
                }
            }
        }
        SdkLog.info("DataRepository", "hasSavedDocsForStudent:" + isExists);
        return isExists;
    }

    @Override
    public String getStudentId() {
        HRavkavCard hRavkavCard = session.getHRavkavCard();
        if (hRavkavCard == null) {
            SdkLog.error("DataRepository", "getCacheId:hRavkavCard == null");
            return null;
        }
        // Per-card cache key, so tag id 12345 gives "cacheStudentData12345".
        return "cacheStudentData" + hRavkavCard.getTagId();
    }

    @Override
    public boolean isStudentActive() {
        SdkLog.info("DataRepository", "isInStudentRenewalProcess");
        // True once saveStudentData has stored data, until reset clears it, or when renewalStarted
        // is set.
        boolean result = studentData != null || renewalStarted;
        SdkLog.debug("DataRepository", "isInStudentRenewalProcess:result:" + result);
        return result;
    }

    @Override
    public boolean isStudentEligible() {
        SdkLog.info("DataRepository", "isNeedUploadStudentDocs");
        boolean isNeedUpdate = false;
        // True when any document is waiting for upload (status 1), which clearStudentData sets for
        // saved files.
        for (UploadDocument upload : uploadObjects) {
            if (upload.status == 1) {
                isNeedUpdate = true;
                break;
            }
        }
        SdkLog.debug("DataRepository", "isNeedUploadStudentDocs:" + isNeedUpdate);
        return isNeedUpdate;
    }

    @Override
    public StudentDataV1 getStudentData() {
        SdkLog.info("DataRepository", "getStudentRenewalData");
        return studentData;
    }

    @Override
    public void reset() {
        SdkLog.info("DataRepository", "clearStudentRenewalData");
        HOCrashManager.getInstance().log(0, "DataRepository", "clearStudentRenewalData");
        // Leaves the document list, links and parameters in place; setValue below must run on the
        // main thread, as LiveData requires.
        studentData = null;
        selectedAcademy.setValue(null);
    }

    @Override
    public LiveData<AcademyInfo> getStudentLive() {
        SdkLog.info("DataRepository", "fetchSelectedAcademy");
        // Loads only when nothing is in memory; with no stored template nothing is posted and the
        // value stays null.
        if (selectedAcademy.getValue() == null) {
            session.getExecutors().getSerialExecutor().execute(() -> {
                ReceiptTemplate template = session.getDatabase().getTemplateDao().getTemplate();
                if (template != null) {
                    AcademyInfo academyInfo = new AcademyInfo();
                    academyInfo.id = template.pageNumber;
                    academyInfo.name = template.header;
                    academyInfo.code = template.footer;
                    selectedAcademy.postValue(academyInfo);
                }
            });
        }
        return selectedAcademy;
    }

    // Upload status: 1 waiting for upload, 2 uploading, 3 uploaded, 0 not ready or failed
    @Override
    public LiveData<UploadResult> getRenewalState() {
        SdkLog.info("DataRepository", "uploadStudentDocs");
        HOCrashManager.getInstance().log(0, "DataRepository", "uploadStudentDocs");
        // A new LiveData per call; one result is posted per document that was waiting, and
        // postValue from a background thread can merge rapid posts so observers may see only the
        // latest.
        MutableLiveData<UploadResult> resultLive = new MutableLiveData<>();
        executor.execute(() -> {
            try {
                // Runs here, on the background executor, because the link fetch and the uploads
                // are blocking network calls.
                updateUploadPathsSync();
                String dir = getStudentRenewalStorage();
                if (uploadObjects == null) {
                    throw new Exception("uploadObjects == null");
                }
                for (UploadDocument upload : uploadObjects) {
                    // Only documents waiting for upload are sent; status moves to 2 while sending,
                    // then to 3 on success or 0 on failure.
                    if (upload.status == 1) {
                        upload.status = 2;
                        boolean success = uploadDocumentToAws(upload.getUrl(), upload.mimeType, dir);
                        UploadResult result = new UploadResult();
                        if (success) {
                            upload.status = 3;
                        } else {
                            // A failed upload also deletes the local file, so clearStudentData
                            // cannot mark this document again until its file is saved anew.
                            upload.status = 0;
                        }
                        result.success = success;
                        result.upload = upload;
                        resultLive.postValue(result);
                    }
                }
            } catch (Exception e) {
                SdkLog.warn("DataRepository", e);
                // Any exception stops the remaining documents and posts a default UploadResult.
                resultLive.postValue(new UploadResult());
            }
        });
        return resultLive;
    }

    // Scheme and host part of the link, e.g. "https://host/"
    private static String getBasePath(String downloadLink) {
        String[] split = downloadLink.split("/");
        String basePath = "";
        for (int i = 0; i < 3; i++) {
            basePath += split[i] + "/";
        }
        return basePath;
    }

    @Override
    public boolean isStudentLoaded() {
        SdkLog.info("DataRepository", "isProfileToExtendForStudentIsStudent");
        if (profileDate == null) {
            return false;
        }
        int id = profileDate.id;
        // Only profile ids 3 and 19 count; before saveHorkProfile the result is false.
        return id == 3 || id == 19;
    }

    @Override
    public void clearStudentData() {
        // Despite its name this deletes nothing: each document at status 0 whose file exists moves
        // to status 1, ready for getRenewalState; other statuses are left alone, and a missing
        // list or directory stops it early.
        SdkLog.info("DataRepository", "uploadObjectUpdateNeedsUpload");
        if (uploadObjects == null) {
            SdkLog.error("DataRepository", "uploadObjectUpdateNeedsUpload:uploadObjects == null");
            return;
        }
        String dir;
        try {
            dir = getStudentRenewalStorage();
        } catch (StudentRenewalStorageException e) {
            SdkLog.warn("DataRepository", e);
            HOCrashManager.getInstance().logException(e);
            return;
        }
        for (UploadDocument upload : uploadObjects) {
            File file = new File(dir + upload.mimeType);
            // a saved file that has not been handled yet is marked for upload
            if (upload.status == 0 && file.exists()) {
                upload.status = 1;
            }
        }
    }

    private String trimToJpgName(String uploadUrl) {
        if (uploadUrl == null) {
            return "";
        }
        String[] split = uploadUrl.split(".jpg");
        return split.length > 1 ? split[0] + ".jpg" : "";
    }

    private TopupTokenV1 createRavkavTokenSync(String idNumber) throws RavkavCreateTokenException, AuthException {
        SdkLog.info("DataRepository", "createRavkavStudentByIdNumberTokenSync");
        try {
            AutoApprovedTopupRequestBody requestBody = new AutoApprovedTopupRequestBody();
            requestBody.deviceId = session.getDeviceId();
            requestBody.operatorId = session.getOperatorId();
            requestBody.idNumber = idNumber;

            Call<TopupTokenResponseBody> call = session.getCalypsoApi().mainApi.createRavkavToken(requestBody);
            Response<TopupTokenResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                // Status 0 needs a token to succeed, 1 is an auth failure, 2 carries the rejected
                // parameters, and any other code is logged with its message.
                switch (response.body().status.code) {
                    case 0:
                        if (response.body().data.topupToken != null) {
                            return response.body().data;
                        }
                        throw new RavkavCreateTokenException("topupToken == null");
                    case 1:
                        throw new AuthException();
                    case 2:
                        throw new RavkavCreateTokenException(response.body().badParams);
                    default:
                        String message = String.format("createRavkavStudentByIdNumberTokenSync:ravKavKeyResponse:%s", response.body().status.message);
                        HOCrashManager.getInstance().log(0, "DataRepository", message);
                        SdkLog.warn("DataRepository", message);
                        throw new RavkavCreateTokenException();
                }
            }
            // Without a usable body, HTTP 401 is still treated as an auth failure; every other
            // HTTP code becomes a token exception naming it.
            if (response.code() == 401) {
                throw new AuthException();
            }
            throw new RavkavCreateTokenException("http response code:" + response.code());

        } catch (IOException e) {
            // Network failures are wrapped, so callers catch only the two declared exceptions.
            throw new RavkavCreateTokenException(e);
        }
    }

    private boolean uploadDocumentToAws(String url, String storageFileName, String dir) {
        // The client is built for the link's scheme and host only; the path and query are passed
        // separately below.
        UploadApi api = ApiFactory.createApi(getBasePath(url));

        File profileDocument = new File(dir + storageFileName);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), profileDocument);
        Uri uri = Uri.parse(url);
        // A link without a query returns false before any request and without deleting the local
        // file.
        if (uri.getEncodedQuery() == null) {
            SdkLog.warn("DataRepository", "uploadStudentDocumentToAws:encodedQuery == null");
            return false;
        }
        String query = uri.getEncodedQuery();

        HashMap<String, String> headers = new HashMap<>();
        // Splits "X-A=1&X-B=2" into "X-A" to "1" and "X-B" to "2", cutting each pair at its first
        // "="; values stay percent-encoded since the encoded query is used.
        for (String header : query.split("&")) {
            int index = header.indexOf("=");
            headers.put(header.substring(0, index), header.substring(index + 1));
        }

        try {
            Call<ResponseBody> call = api.uploadToUrl(toPath(url), headers, fileBody);
            Response<ResponseBody> response = call.execute();
            SdkLog.debug("DataRepository", "uploadStudentDocumentToAwsSync:storageFileName:" + storageFileName + ":isSuccessful:" + response.isSuccessful());
            if (response.isSuccessful()) {
                return true;
            }
            // An HTTP failure deletes the local file as well, so the document must be saved again
            // before another upload.
            SdkLog.debug("DataRepository", "deleted " + storageFileName + " file: " + profileDocument.delete());
            return false;
        } catch (IOException e) {
            SdkLog.debug("DataRepository", "deleted " + storageFileName + " file: " + profileDocument.delete());
            session.getNetworkErrorLiveData().postValue(true);
            return false;
        }
    }

    @Override
    public LiveData<AuthStatus> getStudentState(String idNumber) {
        SdkLog.info("DataRepository", "topupStudentProfileById");
        MutableLiveData<AuthStatus> liveData = new MutableLiveData<>();
        HRavkavCard hRavkavCard = session.getHRavkavCard();
        // With no card or tag id an empty AuthStatus is posted at once and no request is made.
        if (hRavkavCard == null || hRavkavCard.getTagId() == null) {
            liveData.postValue(new AuthStatus());
        } else {
            // The token request and transaction setup block, so they run on the session's pool
            // executor.
            session.getExecutors().getPoolExecutor().execute(() -> {
                try {
                    TopupTokenV1 tokenInfo = createRavkavTokenSync(idNumber);
                    if (tokenInfo.topupToken != null) {
                        // The token and the operator id come from the response; the transaction
                        // code is copied onto the transaction before it is stored in the session
                        // and synced.
                        TopupTransaction transaction = new TopupTransaction(tokenInfo.topupToken, 8, 0, 0, tokenInfo.operatorId);
                        transaction.transactionCode = tokenInfo.transactionCode;
                        session.setTopupTransaction(transaction);
                        session.syncOpenRavkavTransaction();
                        // Success posts all flags as in this call; an open-transaction failure
                        // also posts a charging failure status, and an auth failure raises the
                        // shared credentials error.
                        liveData.postValue(new AuthStatus(true, true, false));
                    } else {
                        liveData.postValue(new AuthStatus());
                    }
                } catch (RavkavCreateTokenException e) {
                    SdkLog.error("DataRepository", "topupStudentProfileById", e);
                    liveData.postValue(new AuthStatus());
                } catch (OpenTransaction.OpenTransactionException e) {
                    session.postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.getIntValue(), null);
                    SdkLog.error("DataRepository", "topupStudentProfileById", e);
                    liveData.postValue(new AuthStatus(true, false, false));
                } catch (AuthException e) {
                    SdkLog.error("DataRepository", "topupStudentProfileById", e);
                    session.getCredentialsErrorLiveData().postValue(true);
                    liveData.postValue(new AuthStatus(false, false, true));
                }
            });
        }
        return liveData;
    }

    @Override
    public LiveData<RavkavParametersV1> getRavkavParameters(boolean requiresAuth) {
        MutableLiveData<RavkavParametersV1> result = new MutableLiveData<>();
        session.getExecutors().getPoolExecutor().execute(() -> {
            // Once cached, the parameters are posted without a network request.
            if (ravkavParams != null) {
                result.postValue(ravkavParams);
            } else {
                try {
                    Response<RavkKavParametersResponseBodyV1> response = session.getCalypsoApi().mainApi.getRavkavParameters().execute();
                    // Any received response clears the shared network error flag, even a failed
                    // one.
                    session.getNetworkErrorLiveData().postValue(false);
                    if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                        // The field is overwritten even with null, so a response without
                        // parameters leaves the cache empty and the next call asks again.
                        ravkavParams = response.body().data.topupParameters;
                        if (ravkavParams != null) {
                            SdkLog.debug("DataRepository", "onRequestSuccess - got ravkav parameters: academicSchoolYear = " + ravkavParams.academicSchoolYear + ", expiredDaysToRenew = " + ravkavParams.expiredDaysToRenew + ", alertDaysToRenew = " + ravkavParams.alertDaysToRenew);
                        }
                        result.postValue(response.body().data.topupParameters);
                    } else if (response.code() == 401) {
                        session.getCredentialsErrorLiveData().postValue(true);
                    } else {
                        SdkLog.info("DataRepository", "fail fetchRavkavParams");
                    }
                } catch (IOException e) {
                    SdkLog.error("DataRepository", "fetchRavkavParams", e);
                    session.getNetworkErrorLiveData().postValue(true);
                }
            }
        });
        return result;
    }

    @Override
    public UploadDocument getProfileByCode(String mimeType) {
        if (uploadObjects == null) {
            return null;
        }
        for (UploadDocument uploadObject : uploadObjects) {
            // Matches by the document's file name, such as "ravkav.jpg"; returns null when no
            // document has it.
            if (uploadObject.mimeType.equals(mimeType)) {
                return uploadObject;
            }
        }
        return null;
    }

    @Override
    public void postAcademy(AcademyInfo value) {
        SdkLog.info("DataRepository", "postAcademy");
        // postValue may be called from any thread; observers receive it on the main thread later.
        selectedAcademy.postValue(value);
    }

    @Override
    public void saveHorkProfile(HORKProfileDate hrkProfileDate) {
        SdkLog.info("DataRepository", "initStudentProfileRequestProcess");
        // The profile is stored before initUploadObjects runs because that method reads it to
        // decide on the fourth document; clearing the links forces a fresh fetch for the new
        // profile.
        this.profileDate = hrkProfileDate;
        this.uploadLinks = null;
        initUploadObjects();
    }

    @Override
    public UploadDocument getProfileById(int requestType) {
        SdkLog.info("DataRepository", "getUploadObjectForRequest");
        // An id not in the list throws, for example 1004 when the profile is a student one (id 3
        // or 19) and that document was never added.
        for (UploadDocument uploadObject : uploadObjects) {
            if (uploadObject.documentId == requestType) {
                return uploadObject;
            }
        }
        throw new RuntimeException("no object for requestType:" + requestType);
    }

    @Override
    public ArrayList<UploadDocument> getProfiles() {
        SdkLog.info("DataRepository", "getUploadObjects");
        // Returns the repository's own list rather than a copy, so changes by the caller affect
        // it; null before saveHorkProfile.
        return uploadObjects;
    }
}
