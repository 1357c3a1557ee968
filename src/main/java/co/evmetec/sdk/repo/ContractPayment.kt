package co.evmetec.sdk.repo

import co.evmetec.sdk.hravkav.ContractI
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

open class ContractPayment(
    val contract: ContractI,
    val numberOfPayments: Int,
    private var contractStartTime: Long?,
    val couponInstituteCode: Int?,
    // Overrides contract.priceCents when > 0.
    val flexCreditPrice: Int?
) {

    /** A promotion code the buyer entered, sent with the top-up. */
    var promotionCode: String? = null

    /** Stored value to load, in cents, for a stored-value contract. */
    var storedValueCents: Int? = null

    /** Effective price: flex credit price overrides contract price when it is positive. */
    val effectivePriceCents: Int
        get() = if (flexCreditPrice != null && flexCreditPrice > 0) flexCreditPrice else contract.priceCents

    /**
     * Only null counts as absent; a code of 0 still returns true.
     */
    fun hasCouponInstituteCode(): Boolean {
        return couponInstituteCode != null
    }

    fun getContractStartDate(): String? {
        if (contractStartTime == null) {
            return null
        } else {
            // Built on each call because SimpleDateFormat is not thread-safe.
            val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
            // UTC keeps the day the same on any device time zone, so 0 ms formats as 1970-01-01.
            return formatter.format(contractStartTime)
        }
    }


    companion object {
    }
}
