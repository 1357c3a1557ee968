/*
 * Response body parameterized by Data through ResponseBodyV1, parsed by Gson from the refund
 * eligibility JSON.
 */
package co.evmetec.sdk.network.v1.responses

import co.evmetec.sdk.network.v1.ResponseBodyV1
import com.google.gson.annotations.SerializedName

class CheckForRefundEligibilityResponseBody : ResponseBodyV1<CheckForRefundEligibilityResponseBody.Data>() {
    data class Data(
        @SerializedName("amount") val amount: String? = null,
        @SerializedName("rk_contract_id") val rkContractId: String? = null,
        @SerializedName("cancel_method") val cancelMethod: String? = null,
    ) {
        companion object {}

        /**
         * True only when cancel_method equals stored_value exactly; null or any other value gives
         * false.
         */
        val isStoredValue: Boolean get() = this.cancelMethod == "stored_value"
    }
}
