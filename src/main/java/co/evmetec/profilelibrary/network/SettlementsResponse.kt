/*
 * Gson model whose data wrapper maps the suburbanResidentCities key to an optional list of
 * FieldNTrans entries.
 */
package co.evmetec.profilelibrary.network

import com.google.gson.annotations.SerializedName

data class SettlementsResponse(
    @SerializedName("data")
    val data: Data
) {
    class Data(
        @SerializedName("suburbanResidentCities")
        val cities: List<FieldNTrans>? = null
    )
}
