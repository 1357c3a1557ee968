/*
 * Only the contract is declared here: some results return directly and others come back as
 * LiveData that observers receive once an implementation posts a value, and
 * getStudentRenewalStorage forces every caller to handle a checked failure.
 */
package co.evmetec.sdk.repo;

import androidx.lifecycle.LiveData;
import co.evmetec.sdk.hravkav.HORKProfileDate;
import co.evmetec.sdk.network.v1.AcademyInfo;
import co.evmetec.sdk.network.v1.RavkavParametersV1;
import co.evmetec.sdk.network.v1.StudentDataV1;
import java.util.ArrayList;

/**
 * A card holder's student profile renewal: the student data, the academy chosen, the documents and the renewal request. StudentRenewalRepository implements it.
 */
public interface RavkavRepository {
    void saveStudentData(StudentDataV1 info);

    void saveDefaultAcademy(AcademyInfo info);

    /**
     * Callers must catch or declare StudentRenewalStorageException, since the storage path may be
     * unavailable when this is called.
     */
    String getStudentRenewalStorage() throws StudentRenewalStorageException;

    void clearCache();

    LiveData<RavkavParametersV1> getRavkavParametersLive();

    boolean isRenewalPending();

    String getStudentId();

    boolean isStudentActive();

    boolean isStudentEligible();

    StudentDataV1 getStudentData();

    void reset();

    LiveData<AcademyInfo> getStudentLive();

    LiveData<UploadResult> getRenewalState();

    boolean isStudentLoaded();

    void clearStudentData();

    /**
     * The status for the given id number arrives through LiveData, so callers observe it rather
     * than read it at once.
     */
    LiveData<AuthStatus> getStudentState(String idNumber);

    /**
     * This is the parameterised counterpart of getRavkavParametersLive; the flag goes to the
     * implementation unchanged.
     */
    LiveData<RavkavParametersV1> getRavkavParameters(boolean requiresAuth);

    UploadDocument getProfileByCode(String mimeType);

    void postAcademy(AcademyInfo value);

    void saveHorkProfile(HORKProfileDate hrkProfileDate);

    UploadDocument getProfileById(int requestType);

    ArrayList<UploadDocument> getProfiles();
}
