/*
 * Retrofit interface for the profile endpoints; each method returns an unexecuted Call that the
 * caller must enqueue or execute.
 */
package co.evmetec.profilelibrary.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RKProfileService {
    @GET("ravkav_profiles/grouped")
    fun getProfiles(
        @Query("entity_type") entityType: String = "RavkavPassenger",
    ): Call<ProfilesResponse>

    @PUT("ravkav_profiles/{profileId}")
    fun requestNewProfile(
        @Body map: Map<String, @JvmSuppressWildcards Any>,
        @Path("profileId") profileID: String,
    ): Call<SubmitProfilesResponse>

    @GET("ravkav_profiles/{cardSerial}")
    fun ravkavProfiles(
        @Path("cardSerial") cardSerial: Long,
    ): Call<RavkavProfilesResponse>

    @GET("ravkav_profiles/suburbanResidentCities")
    fun residentialSettlements(): Call<SettlementsResponse>

    @GET("ravkav_profiles/academicInstitutes")
    fun academicInstitutes(): Call<AcademicInstitutesResponse>

}
