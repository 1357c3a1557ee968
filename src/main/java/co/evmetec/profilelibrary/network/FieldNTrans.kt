/*
 * Gson model of an id, a name and its translation. Each field is null when its key is absent.
 */
package co.evmetec.profilelibrary.network

import com.google.gson.annotations.SerializedName

data class FieldNTrans(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("name_trans")
    val translation: String? = null
)
