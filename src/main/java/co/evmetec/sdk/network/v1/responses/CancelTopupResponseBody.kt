/*
 * Response body parameterized by Data through ResponseBodyV1. Gson fills Data with a top-up token,
 * a transaction code and a nested predefined-data status, and each field is null when its key is
 * missing.
 */
package co.evmetec.sdk.network.v1.responses

import co.evmetec.sdk.network.v1.ResponseBodyV1
import com.google.gson.annotations.SerializedName

class CancelTopupResponseBody: ResponseBodyV1<CancelTopupResponseBody.Data>() {
    data class Data(
        @SerializedName("topupToken") var topupToken: String?,
        @SerializedName("transaction_code") var transactionCode: Int?,
        @SerializedName("predefinedData") var predefinedData: PredefinedData?
    )

    data class PredefinedData(
        @SerializedName("status") private var boolean: Boolean?,
        @SerializedName("predefind_topup_id") private var predefinedTopupId: String?
    )
}
