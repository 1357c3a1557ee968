/*
 * Keeps the state of one card's profile-request flow and wraps its REST calls. Each public suspend
 * method runs a blocking Retrofit execute() on Dispatchers.IO and turns the result into a
 * PLRepoResponse: false on an exception or a missing body, an auth error on 401, and otherwise the
 * parsed server error. Fetched data is cached in fields that later calls read: profiles and
 * ravkavProfiles feed getRequestableProfiles, and profileRequestData holds the request being
 * built. initProfileRequest has to run before requestNewProfile and checkStudentPreApproved, which
 * fail while profileRequestData is null, and before the settlement and institute fetches, which
 * store their results only inside it.
 */
package co.evmetec.profilelibrary

import androidx.lifecycle.MutableLiveData

import co.evmetec.profilelibrary.network.AcademicInstitutesResponse
import co.evmetec.profilelibrary.network.EvmeTecCardDesc
import co.evmetec.profilelibrary.network.PLErrorResponse
import co.evmetec.profilelibrary.network.PLRavkavStatus
import co.evmetec.profilelibrary.network.PLRestClientAbs
import co.evmetec.profilelibrary.network.ProfilesResponse
import co.evmetec.profilelibrary.network.ProfilesResponse.Profile
import co.evmetec.profilelibrary.network.ProfilesResponse.ResponseGroupRequirements
import co.evmetec.profilelibrary.network.RavkavProfilesResponse
import co.evmetec.profilelibrary.network.SettlementsResponse
import co.evmetec.profilelibrary.network.SubmitProfilesResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * photoBucket is used only to build profileUploadUrl; cardDesc and ravkavStatus are copied into
 * every request started by initProfileRequest.
 */
internal class PLDataRepository(
    val restClient: PLRestClientAbs,
    photoBucket: String,
    val cardDesc: EvmeTecCardDesc,
    val ravkavStatus : PLRavkavStatus?) {

    private val logTag = "PLDataRepository"

    /**
     * Every call except checkStudentPreApproved sets this to true on an HTTP 401. postValue is
     * used because the calls run on IO threads, not the main thread.
     */
    val shouldLogin = MutableLiveData<Boolean>()

    /**
     * Stays null until fetchProfiles succeeds; a failed fetch leaves the previous list in place.
     */
    var profiles: List<Profile>? = null
    /**
     * Cleared at the start of each fetchProfilesForCardNumber, so after a failed fetch it is null
     * and no server-id filtering is applied.
     */
    var ravkavProfiles: RavkavProfilesResponse.Data? = null

    val profileUploadUrl = ProfileUploadUrl(photoBucket)

    /**
     * Replaced by each initProfileRequest, which drops any cached settlements, institutes and
     * submit response.
     */
    var profileRequestData : ProfileRequestData? = null

    var skipToProfile: Int? = null

    /**
     * The phone and email are read only when initProfileRequest runs, so they must be set before
     * it.
     */
    var notificationPhone: String? = null
    var notificationEmail: String? = null

    val isDeclarationNeeded = true
    var cameraDirectAccess = false

    /**
     * Removes the card's excluded external ids from the fetched profiles, plus the card's active
     * server profile ids when ravkavProfiles is loaded. Example: external ids "0", "5" and "7",
     * with the card's profile1 coded 5 and not near expiry, leaves only "7". Returns null while
     * profiles is null.
     */
    fun getRequestableProfiles(): List<Profile>? {
        val srvIdsToFilter = getProfileIdsToFilter()
        return if (srvIdsToFilter == null) {
            profiles?.filter { !getProfileExternalIdsToFilter().contains(it.externalId) }
        }
        else {
            profiles?.filter { !srvIdsToFilter.contains(it.id) && !getProfileExternalIdsToFilter().contains(it.externalId) }
        }
    }

    /**
     * Get the profiles to filter from the profiles returned by the server for this ravkav card
     */
    private fun getProfileIdsToFilter(): List<String>? {
        // A missing card result or profile list gives null, which tells getRequestableProfiles to
        // skip id filtering.
        val ravKavProfiles = ravkavProfiles ?: return null

        val includedProfiles = ravKavProfiles.profiles ?: return null
        // Profiles that are not rejected, not expired and not aboutToExpire(20) are returned, so
        // they cannot be requested again. A null status counts as active, and entries with no
        // profileId are dropped.
        return includedProfiles.filter { profile ->
            with(profile.status) {
                this?.name != "rejected"
                        && this?.name != "expired"
                        && !profile.aboutToExpire(20)
            }
        }.mapNotNull { it.profileId }
    }

    /**
     * Profile external IDs we want to filter out.
     * Profiles 0 and 1 are always filtered out,
     * profile1 and profile2 of the card are added when their date is known and not about to expire
     */
    private fun getProfileExternalIdsToFilter(): List<String> {
        // External ids are compared as strings, so the card codes below are added with toString().
        val exclude = arrayListOf("0","1")
        with (cardDesc.environment.profile1) {
            if (this != null) {
                // If the date cannot be parsed, the code is not excluded, which leaves that
                // profile requestable.
                val expiryDate = PLDate.dateOnlyToDate(dateOnly)
                if (expiryDate != null) {
                    if (!with(PLDate) { expiryDate.aboutToExpire(20) })
                        exclude.add(code.toString())
                }
            }
        }
        with (cardDesc.environment.profile2) {
            if (this != null) {
                val expiryDate = PLDate.dateOnlyToDate(dateOnly)
                if (expiryDate != null) {
                    if (!with(PLDate) { expiryDate.aboutToExpire(20) })
                        exclude.add(code.toString())
                }
            }
        }
        return exclude
    }

    private fun getIPError(errorBody: ResponseBody?): PLErrorResponse? {
        return restClient.getError(errorBody)
    }

    /**
     * The result always has success false. The parsed errors list is joined with single spaces, so
     * ["a", "b"] becomes "a b". If nothing can be parsed, the message and the details are both
     * null.
     */
    private fun getRepoResponse(errorBody: ResponseBody?): PLRepoResponse {
        val ipErr = getIPError(errorBody)
        return PLRepoResponse(false,ipErr?.message,
            ipErr?.errors?.joinToString(" "))
    }

    fun initProfileRequest(selectedProfile: Profile, selectedGroup: ResponseGroupRequirements? = null) {
        val ravkavNum = cardDesc.cardSerial.toString()
        // allDataList holds the values sent to the server, keyed by API field name.
        // allDataListDisplayAlt holds display versions for the same keys.
        profileRequestData = ProfileRequestData(selectedProfile, selectedGroup)
        profileRequestData?.allDataList?.put(
            "ravkav_number",
            ravkavNum)
        profileRequestData?.allDataList?.put("card_description", cardDesc)
        // ravkavStatus is stored even when it is null.
        profileRequestData?.allDataList?.put("ravkav_status", ravkavStatus)
        notificationPhone?.apply { profileRequestData?.allDataList?.put("phone", this) }
        notificationEmail?.apply { profileRequestData?.allDataList?.put("email", this) }

        // The raw network date is sent, and a locally formatted copy is shown. With no birthDate
        // on the card, neither key is added.
        if (selectedProfile.isYoungster()) {
            cardDesc.environment.birthDate?.let { birthDate ->
                val dobDisplay = PLDate.localFormattedDateOnlyFromNetworkDate(birthDate)
                profileRequestData?.allDataList?.put("date_of_birth", birthDate)
                profileRequestData?.allDataListDisplayAlt?.put("date_of_birth", dobDisplay)
            }
        }
    }

    private fun fetchProfilesSync(): PLRepoResponse {
        var response: Response<ProfilesResponse>? = null
        // Any exception from execute() is swallowed and ends up as a plain false result.
        try {
            response = restClient.getProfiles().execute()
        }
        catch (e: Exception) {
        }
        if (response == null)
            return PLRepoResponse(false)
        if (response.isSuccessful) {
            // A null body or null data returns false before the assignment, so the old profiles
            // list is kept.
            profiles = response.body()?.data ?: return PLRepoResponse(false)
        }
        else if (response.code() == 401) { // authentication problem - login needed
            shouldLogin.postValue(true)
            return PLRepoResponse(false, isAuthError = true)
        }
        else {
            return getRepoResponse(response.errorBody())
        }
        // Always true at this point, since the branch above returned unless data was non-null.
        return PLRepoResponse(profiles != null)
    }



    /**
     * The blocking fetch runs on the IO dispatcher so callers can await it from the main thread.
     */
    suspend fun fetchProfiles() = withContext(Dispatchers.IO) {
        return@withContext fetchProfilesSync()
    }

    suspend fun fetchProfilesForCardNumber() = withContext(Dispatchers.IO) {
        return@withContext fetchProfilesForCardNumberSync()
    }

    private fun fetchProfilesForCardNumberSync(): PLRepoResponse {
        ravkavProfiles = null
        val cardSerial = cardDesc.cardSerial
        var response: Response<RavkavProfilesResponse>? = null
        try {
            response = restClient.ravkavProfiles(cardSerial).execute()
        }
        catch (e: Exception) {
        }
        if (response == null)
            return PLRepoResponse(false)
        if (response.isSuccessful) {
            // The same early-return pattern as fetchProfilesSync. Here ravkavProfiles was already
            // cleared, so it stays null on failure.
            ravkavProfiles = response.body()?.data ?: return PLRepoResponse(false)
        }
        else if (response.code() == 401) { // authentication problem - login needed
            shouldLogin.postValue(true)
            return PLRepoResponse(false, isAuthError = true)
        }
        else {
            return getRepoResponse(response.errorBody())
        }
        return PLRepoResponse(ravkavProfiles != null)
    }

    private fun requestNewProfileSync(): PLRepoResponse {
        // Fails without a network call until initProfileRequest has run.
        val allData = profileRequestData?.allDataList
        if (allData == null) {
            Log.w(logTag, "requestNewProfile:allDataList == null")
            return PLRepoResponse(false)
        }
        val profileId = profileRequestData?.selectedProfile?.id
        if (profileId == null) {
            Log.w(logTag, "profileId == null")
            return PLRepoResponse(false)
        }
        var response: Response<SubmitProfilesResponse>? = null
        try {
            // The MutableMap is passed as a read-only Map of all collected fields. The profile id
            // goes as a separate argument.
            response = restClient.requestNewProfile(allData as Map<String, Any>, profileId).execute()
        }
        catch (_: Exception) {
        }
        if (response == null)
            return PLRepoResponse(false)
        if (response.isSuccessful) {
            // Success is reported even when the body is null. The body is kept for the screens
            // that follow.
            profileRequestData?.submitResponse = response.body()
        }
        else if (response.code() == 401) { // authentication problem - login needed
            shouldLogin.postValue(true)
            return PLRepoResponse(false, isAuthError = true)
        }
        else  {
            return getRepoResponse(response.errorBody())
        }
        return PLRepoResponse(true)
    }

    suspend fun requestNewProfile() = withContext(Dispatchers.IO) {
        return@withContext requestNewProfileSync()
    }

    suspend fun fetchResidentialSettlements() = withContext(Dispatchers.IO) {
        return@withContext fetchResidentialSettlementsSync()
    }

    private fun fetchResidentialSettlementsSync(): PLRepoResponse {
        // Settlements are fetched once per request; after that, cached data returns true without a
        // network call.
        if (profileRequestData?.settlementsData != null) {
            return PLRepoResponse(true)
        }
        var response: Response<SettlementsResponse>? = null
        try {
            response = restClient.residentialSettlements().execute()
        }
        catch (_: Exception) {
        }
        if (response == null)
            return PLRepoResponse(false)
        if (response.isSuccessful) {
            val data = response.body()?.data ?: return PLRepoResponse(false)
            // With no profileRequestData, the data is not kept, but true is still returned below.
            profileRequestData?.settlementsData = data
        }
        else if (response.code() == 401) { // authentication problem - login needed
            shouldLogin.postValue(true)
            return PLRepoResponse(false, isAuthError = true)
        }
        else  {
            return getRepoResponse(response.errorBody())
        }
        return PLRepoResponse(true)
    }

    suspend fun fetchAcademicInstitutes() = withContext(Dispatchers.IO) {
        return@withContext fetchAcademicInstitutesSync()
    }

    private fun fetchAcademicInstitutesSync(): PLRepoResponse {
        // Same caching as settlements: a non-null academicInstitutesData skips the network call.
        if (profileRequestData?.academicInstitutesData != null) {
            return PLRepoResponse(true)
        }
        var response: Response<AcademicInstitutesResponse>? = null
        try {
            response = restClient.academicInstitutes().execute()
        }
        catch (_: Exception) {
        }
        if (response == null)
            return PLRepoResponse(false)
        if (response.isSuccessful) {
            val data = response.body()?.data ?: return PLRepoResponse(false)
            profileRequestData?.academicInstitutesData = data
        }
        else if (response.code() == 401) { // authentication problem - login needed
            shouldLogin.postValue(true)
            return PLRepoResponse(false, isAuthError = true)
        }
        else  {
            return getRepoResponse(response.errorBody())
        }
        return PLRepoResponse(true)
    }

    suspend fun checkStudentPreApproved(): PLRepoResponse {
        // Logs on the caller's thread before switching to IO.
        Log.i(logTag, "checkStudentPreApproved")
        return withContext(Dispatchers.IO) {
            return@withContext checkStudentPreApprovedSync()
        }
    }

    private fun checkStudentPreApprovedSync(): PLRepoResponse {

        val allData = profileRequestData?.allDataList
        if (allData == null) {
            Log.w(logTag, "checkStudentPreApprovedSync:allDataList == null")
            return PLRepoResponse(false)
        }
        val profileId = profileRequestData?.selectedProfile?.id
        if (profileId == null) {
            Log.w(logTag, "checkStudentPreApprovedSync profileId == null")
            return PLRepoResponse(false)
        }
        val motProfileId = profileRequestData?.selectedProfile?.externalId
        // The String? equals extension treats a null external id as a mismatch, so only external
        // id "19" goes on to the network call.
        if (!motProfileId.equals("19")) {
            Log.w(logTag, "checkStudentPreApprovedSync motProfileId is not 19 student")
            return PLRepoResponse(false)
        }
        val response: Response<SubmitProfilesResponse>
        try {
            // Uses the same submit endpoint and data as requestNewProfileSync. The response body
            // decides approval instead of the HTTP status alone.
            response = restClient.requestNewProfile(allData as Map<String, Any>, profileId).execute()
        }
        catch (_: Exception) {
            // Unlike the other calls, an exception returns right away, so response can be a
            // non-null val.
            return PLRepoResponse(false)
        }

        // Unlike the other calls, success here requires a body with the approved result code, and
        // a 401 does not post shouldLogin.
        if (response.isSuccessful && response.body()?.isProfileApproved() == true) {
            return PLRepoResponse(true)
        }
        else if (response.code() == 401) { // authentication problem - login needed
            return PLRepoResponse(false, isAuthError = true)
        }
        else  {
            // A successful response whose body is not approved also lands here. Retrofit's
            // errorBody() is null for successful responses, so the details come from
            // getError(null).
            return getRepoResponse(response.errorBody())
        }
    }
}
