/*
 * Retrofit declarations of the profile endpoints: grouped profile lists, profile submission by id,
 * profiles for a card serial, and the settlement and academic-institute lists, each returned as a
 * Call that runs only when executed or enqueued.
 */
package co.evmetec.profilelibrary.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface PAPIProfileService {

    @GET("profiles/grouped")
    fun getProfiles(@Query("entity_type") entityType: String = "RavkavPassenger"): Call<ProfilesResponse>

    /**
     * JvmSuppressWildcards keeps the Java signature of the map values as plain Object rather than
     * a wildcard type.
     */
    @PUT("passengers/me/profiles/{profileId}")
    fun requestNewProfile(@Body map: Map<String, @JvmSuppressWildcards Any>, @Path("profileId") profileID: String): Call<SubmitProfilesResponse>

    @GET("ravkav/entity_profiles/{cardSerial}")
    fun ravkavProfiles(@Path("cardSerial") cardSerial: Long): Call<RavkavProfilesResponse>

    @GET("profiles/suburbanResidentCities")
    fun residentialSettlements(): Call<SettlementsResponse>

    @GET("profiles/academicInstitutes")
    fun academicInstitutes(): Call<AcademicInstitutesResponse>
}
