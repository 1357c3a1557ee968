/*
 * Gson model of a response whose data object wraps an optional list of FieldNTrans entries.
 */
package co.evmetec.profilelibrary.network

import com.google.gson.annotations.SerializedName

data class AcademicInstitutesResponse(@SerializedName("data") val data: Data) {
    class Data(@SerializedName("academicInstitutes") val academicInstitutes: List<FieldNTrans>? = null)
}
