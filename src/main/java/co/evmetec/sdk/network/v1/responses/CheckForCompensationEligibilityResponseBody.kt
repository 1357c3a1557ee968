/*
 * Response body parameterized by Data through ResponseBodyV1, whose fields Gson fills from the
 * eligibility JSON. Every field is nullable with a null default, so an absent key leaves its field
 * null.
 */
package co.evmetec.sdk.network.v1.responses

import co.evmetec.sdk.network.v1.ResponseBodyV1
import com.google.gson.annotations.SerializedName

class CheckForCompensationEligibilityResponseBody : ResponseBodyV1<CheckForCompensationEligibilityResponseBody.Data>() {
    data class Data(
        @SerializedName("original_contract_title") val contractTitle: String? = null,
        @SerializedName("original_contract_id") val originalContractId: String? = null,
        @SerializedName("compensation_days") val compensationDays: Int? = null,
        @SerializedName("compensation_amount") val compensationAmount: Double? = null,
        @SerializedName("compensation_stored_value_amount") val compensationStoredValueAmount: Double? = null,
        @SerializedName("refundForStudentContract") val refundForStudentContract: Boolean? = null,
        @SerializedName("refundAmount") val refundAmount: Double? = null
    )
}
