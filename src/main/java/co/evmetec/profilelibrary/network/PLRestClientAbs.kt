/*
 * Contract shared by the token-header and HMAC-signed rest clients: each call method returns a
 * Retrofit Call that has not been executed yet, and getError turns a failed response's error body
 * into PLErrorResponse.
 */
package co.evmetec.profilelibrary.network

import okhttp3.ResponseBody

import retrofit2.Call

internal interface PLRestClientAbs {
    /**
     * Callers going through this interface get "RavkavPassenger" when they omit the entity type.
     */
    fun getProfiles(entityType: String = "RavkavPassenger"): Call<ProfilesResponse>
    fun requestNewProfile(map: Map<String, Any>, profileID: String): Call<SubmitProfilesResponse>
    fun ravkavProfiles(cardSerial: Long): Call<RavkavProfilesResponse>
    fun getError(errorBody: ResponseBody?): PLErrorResponse?
    fun residentialSettlements(): Call<SettlementsResponse>
    fun academicInstitutes(): Call<AcademicInstitutesResponse>
}
