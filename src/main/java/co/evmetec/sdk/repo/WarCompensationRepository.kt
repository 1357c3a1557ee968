/*
 * Checks whether the current travel card is eligible for a compensation and redeems it through
 * server-issued top-up tokens: stored value, days, a refund, or a discounted contract paid by
 * credit card or cash. Each public entry point creates a fresh LiveData, queues a companion-object
 * task on repository.executors.poolExecutor and returns at once; the task posts the outcome later
 * from the pool thread. Every redemption goes through requestTopupToken, then hands a
 * TopupTransaction to setTopupTransaction and calls syncOpenRavkavTransaction. The purchase tasks
 * report getCompensationAmount, which reads the data cached by the most recent eligibility check,
 * so their amount depends on that check having run first.
 */
package co.evmetec.sdk.repo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.evmetec.sdk.SdkLog
import co.evmetec.sdk.hoponcreditguard.CreditCardVerifyResult
import co.evmetec.sdk.hravkav.ContractI
import co.evmetec.sdk.hravkav.OpenTransaction
import co.evmetec.sdk.network.v1.TopupTokenV1
import co.evmetec.sdk.network.v1.models.ChargingStatus
import co.evmetec.sdk.network.v1.requests.CardDescRequest
import co.evmetec.sdk.network.v1.requests.TopupRequest
import co.evmetec.sdk.network.v1.responses.CheckForCompensationEligibilityResponseBody
import co.evmetec.sdk.network.v1.responses.TopupTokenResponseBody
import co.evmetec.sdk.ui.common.HOCrashManager
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import retrofit2.Response

class WarCompensationRepository internal constructor(
        context: Context,
        dataRepository: DataRepository
        ) {
    /**
     * Cleared at the start of every eligibility check and set only when the server answers with
     * status 0. It is therefore null before any check, while a check is running, and after a check
     * that failed.
     */
    private var compensation: CheckForCompensationEligibilityResponseBody.Data? = null
    private val repository = dataRepository
    private val contextRef = WeakReference(context)
    private val logTag = "WarCompensation"

    /**
     * Calls the eligibility endpoint synchronously on the calling thread, so it must run off the
     * main thread. Returns true only when HTTP succeeded, the body has status 0 and its data is
     * non-null. Status 1 or HTTP 401 throws AuthException. Status 2 throws with the server's
     * badParams. Any other status is logged to the crash manager and SdkLog, then thrown. Other
     * HTTP failures throw with the response code.
     */
    @Throws(AuthException::class, CheckForRefundEligibiltyException::class)
    private fun checkForRefundEligibilitySync(): Boolean {
        // Reset before the request so a failed check cannot leave an earlier amount for
        // getCompensationAmount to report.
        compensation = null
        try {
            // A missing card description fails before any network call is made.
            val cardDesc = repository.createEvmeTecCardDesc()
                ?: throw CheckForRefundEligibiltyException("cardDesc == null")
            val cardDescRequest = CardDescRequest(cardDesc)
            val response: Response<CheckForCompensationEligibilityResponseBody?> =
                repository
                    .calypsoApi
                    .mainApi
                    .checkForCompensationEligibility(cardDescRequest)
                    .execute()

            val responseBody = response.body()
            // A 2xx reply with an empty body also falls to the else branch; with code 200 it is
            // thrown as "http response code:200", not as AuthException.
            if (response.isSuccessful && responseBody != null) {
                when (responseBody.status?.code) {
                        0 -> { // success
                            compensation = responseBody.data
                            // Status 0 with null data returns false without throwing, and
                            // compensation stays null.
                            return compensation != null
                        }
                        2 -> // invalid params
                            throw CheckForRefundEligibiltyException(
                            responseBody.badParams
                        )
                        1 -> throw AuthException() // auth failed
                        else -> { //other
                            val msg = String.format(
                                "checkForRefundEligibilitySync:%s",
                                responseBody.status?.message
                            )
                            HOCrashManager.getInstance().log(0, logTag, msg)
                            SdkLog.error(logTag, msg)
                            throw CheckForRefundEligibiltyException()
                        }
                    }
                } else {
                    // The 401 check is reached only when the reply is unsuccessful or its body is
                    // missing.
                    if (response.code() == 401) {
                        throw AuthException()
                    } else {
                        throw CheckForRefundEligibiltyException("http response code:" + response.code())
                    }
                }
            } catch (e: IOException) {
            // Only transport errors are wrapped here; the AuthException and
            // CheckForRefundEligibiltyException thrown inside the try are not IOExceptions, so
            // they pass out unchanged.
            throw CheckForRefundEligibiltyException(e)
        }
    }

    /**
     * The returned LiveData has no initial value until the task posts. Any exception,
     * AuthException included, is posted as false, so observers see the same value for "not
     * eligible" as for a failed check.
     */
    fun checkForWarCompensation(): LiveData<Boolean> {
        SdkLog.debug(logTag, "checkForWarCompensationLD")
        val liveData = MutableLiveData<Boolean>()
        repository.executors.poolExecutor.execute {
            checkForWarCompensationTask(this, liveData) }
        return liveData
    }

    fun getCompensation(): CheckForCompensationEligibilityResponseBody.Data? {
        return compensation
    }

    /**
     * Null when no data is cached or the cached data has no amount.
     */
    fun getCompensationAmount(): Double? {
        return getCompensation()?.compensationAmount
    }

    /**
     * Posts true once the token has been stored and the open transaction synced; posts false on a
     * null token or any exception.
     */
    fun compensationTopupWithStoredValue(): MutableLiveData<Boolean> {
        SdkLog.info(logTag, "compensationTopupWithStoredValueLD")
        val liveData = MutableLiveData<Boolean>()
        repository.executors.poolExecutor.execute { storedValueTopupTask(this, liveData) }
        return liveData
    }

    /**
     * validityStartText goes into the topup request unchanged; its format is not checked here.
     */
    fun compensationTopupWithDays(validityStartText: String): MutableLiveData<Boolean> {
        SdkLog.info(logTag, "compensationTopupWithDaysLD")
        val liveData = MutableLiveData<Boolean>()
        repository.executors.poolExecutor.execute {
            compensationTopupWithDaysTask(this, validityStartText, liveData) }
        return liveData
    }

    /**
     * Differs from the stored-value path only in the compensation type string and the second
     * TopupTransaction argument (1 instead of 0).
     */
    fun compensationTopupWithRefund(): MutableLiveData<Boolean> {
        SdkLog.info(logTag, "compensationTopupWithRefund")
        val liveData = MutableLiveData<Boolean>()
        repository.executors.poolExecutor.execute {
            refundTopupTask(this, liveData) }
        return liveData
    }

    /**
     * contractCode is read from the request on the calling thread before dispatch. The result is a
     * PurchaseResult whose code the task chooses from the exception caught, or the no-argument
     * result on success.
     */
    fun compensationTopupWithCreditCard(purchaseRavkavWithCreditCard: BuyWithCreditCardRequest): MutableLiveData<PurchaseResult> {
        SdkLog.info(logTag, "compensationTopupWithDiscountPosCC")
        val purchaseResponse = MutableLiveData<PurchaseResult>()
        val contractCode = purchaseRavkavWithCreditCard.contract.id
        repository.executors.poolExecutor.execute {
            creditCardPurchaseTask(
                    purchaseRavkavWithCreditCard,
                    this,
                    contractCode,
                    purchaseResponse
            )
        }
        return purchaseResponse
    }

    fun compensationTopupWithCash(purchaseRavkavWithCash: ContractPriceInfo): MutableLiveData<PurchaseResult> {
        SdkLog.info(logTag, "compensationTopupWithDiscountPosCC")
        val purchaseResponse = MutableLiveData<PurchaseResult>()
        val contractCode = purchaseRavkavWithCash.contract.id
        repository.couponRepository
        // settingsRepo is read here on the calling thread and passed to the task, which uses it
        // for the PIN checks, the transaction update and the final sync.
        val repo = repository.settingsRepo

        repository.executors.poolExecutor.execute {
            cashPurchaseTask(
                    purchaseRavkavWithCash,
                    repo,
                    this,
                    contractCode,
                    purchaseResponse
            )
        }
        return purchaseResponse
    }

    /**
     * Builds a TopupRequest from the card description, the card dump and whichever optional fields
     * the caller set (every one defaults to null), then calls the topup endpoint synchronously.
     * HTTP 401 or status 1 throws AuthException. Success requires a body, a status, status code 0
     * and non-null data; a failure in any of these throws RavkavCreateTokenException. IOException
     * is not caught here and reaches the calling task.
     */
    @Throws(
            AuthException::class,
            CheckForRefundEligibiltyException::class,
            RavkavCreateTokenException::class,
            IOException::class
    )
    private fun requestTopupToken(compensationType: String?,
                          validityStartText: String? = null,
                          contractId:String? = null,
                          cashTransaction:Boolean? = null,
                          ccToken: String? = null,
                          ccExpireDate: String? = null,
                          ccCreditCompany: String? = null,
                          pinCode: String? = null,
                          posCreditTransaction: Boolean? = null): TopupTokenV1 {

        // Both the card description and the card dump must be present; either missing throws
        // before the request is sent.
        val cardDesc = repository.createEvmeTecCardDesc()
            ?: throw CheckForRefundEligibiltyException("cardDesc == null")
        val cardDump = repository.cardDumpEvmeTec
            ?: throw CheckForRefundEligibiltyException("cardDump == null")

        // Arguments are positional, so this order must follow TopupRequest's constructor;
        // contractId comes before cardDesc, and pinCode before posCreditTransaction.
        val topupRequest: TopupRequest = TopupRequest(
            compensationType,
            validityStartText,
            contractId,
            cardDesc,
            cardDump,
            cashTransaction,
            ccToken,
            ccExpireDate,
            ccCreditCompany,
            pinCode,
            posCreditTransaction
        )

        val response: Response<TopupTokenResponseBody?> =
            repository
                .calypsoApi
                .mainApi
                .requestTopup(topupRequest)
                .execute()

        // 401 is tested before isSuccessful so an unauthorized reply becomes AuthException rather
        // than a generic token error.
        if (response.code() == 401) {
            throw AuthException()
        } else if (response.isSuccessful) {
            val responseBody: TopupTokenResponseBody = response.body()
                ?: throw RavkavCreateTokenException("responseBody == null")

            val status = responseBody.status
                ?: throw RavkavCreateTokenException("responseBody.status == null")

            when (status.code) {
                0 -> { // success
                    val topupToken: TopupTokenV1 = responseBody.data
                        ?: throw RavkavCreateTokenException("topupToken == null")
                    return topupToken
                }
                1 -> throw AuthException() // auth failed
                else -> {
                    // The server's errorMessage is logged and carried in the exception, so the
                    // purchase tasks surface it in PurchaseResult code 2.
                    val ravkavCreateTokenException =
                        "buyContractRequest:ravKavKeyResponse:" + status.errorMessage
                    HOCrashManager.getInstance().log(0, logTag, ravkavCreateTokenException)
                    SdkLog.error(
                        logTag,
                        ravkavCreateTokenException
                    )
                    throw RavkavCreateTokenException(ravkavCreateTokenException)
                } // other
            }
        } else {
            throw RavkavCreateTokenException("http response code " + response.code())
        }
    }

    /**
     * Every task runs on a pool thread, which is why all results are sent with postValue. Each
     * task receives the repository instance explicitly.
     */
    companion object {
        /**
         * Requests a token with type "stored_value" and no other fields. A null token posts false.
         */
        private fun storedValueTopupTask(repo: WarCompensationRepository, liveData: MutableLiveData<Boolean>) {
            try {
                val topupToken: TopupTokenV1 = repo.requestTopupToken("stored_value")

                if (topupToken.topupToken == null) {
                    liveData.postValue(false)
                } else {
                    val topupTransaction = TopupTransaction(
                        topupToken.topupToken!!,
                        0)
                    topupTransaction.transactionCode = topupToken.transactionCode

                    repo.repository.setTopupTransaction(topupTransaction)
                    // The transaction is stored before the sync is started, and true is posted
                    // only after both calls return without throwing.
                    repo.repository.syncOpenRavkavTransaction()

                    liveData.postValue(true)
                }
            } catch (e: java.lang.Exception) {
                // Every exception, including AuthException, ends as false here; credentialsErrorLiveData
                // is not set on this path.
                liveData.postValue(false)
            }
        }

        /**
         * Any exception from the check, AuthException included, is posted as false.
         */
        private fun checkForWarCompensationTask(repo: WarCompensationRepository, liveData: MutableLiveData<Boolean>) {
            try {
                val isEligible = repo.checkForRefundEligibilitySync()
                liveData.postValue(isEligible)
            } catch (e: Exception) {
                liveData.postValue(false)
            }
        }

        /**
         * The same flow as the stored-value task, except that it sends type "days" with the
         * caller's validity start text.
         */
        private fun compensationTopupWithDaysTask(repo: WarCompensationRepository, validityStartText: String, liveData: MutableLiveData<Boolean>) {
            try {
                val topupToken: TopupTokenV1 = repo.requestTopupToken("days",
                    validityStartText
                )

                if (topupToken.topupToken == null) {
                    liveData.postValue(false)
                } else {
                    val topupTransaction = TopupTransaction(
                        topupToken.topupToken!!,
                        0)
                    topupTransaction.transactionCode = topupToken.transactionCode

                    repo.repository.setTopupTransaction(topupTransaction)
                    repo.repository.syncOpenRavkavTransaction()

                    liveData.postValue(true)
                }
            } catch (e: java.lang.Exception) {
                liveData.postValue(false)
            }
        }

        /**
         * Sends type "refund" and passes 1 as the second TopupTransaction argument, where the
         * stored-value and days tasks pass 0.
         */
        private fun refundTopupTask(repo: WarCompensationRepository, liveData: MutableLiveData<Boolean>) {
            try {
                val topupToken: TopupTokenV1 = repo.requestTopupToken("refund")

                if (topupToken.topupToken == null) {
                    liveData.postValue(false)
                } else {
                    val topupTransaction = TopupTransaction(
                        topupToken.topupToken!!,
                        1)
                    topupTransaction.transactionCode = topupToken.transactionCode

                    repo.repository.setTopupTransaction(topupTransaction)
                    repo.repository.syncOpenRavkavTransaction()

                    liveData.postValue(true)
                }
            } catch (e: java.lang.Exception) {
                liveData.postValue(false)
            }
        }

        /**
         * Steps, in order: a CreditGuard session id, then a card token made from it, then linking
         * the card to the phone, then the topup token with the card fields and
         * posCreditTransaction = true, then storing and syncing the transaction, and finally
         * recording the payment. An exception at any step stops the steps that follow it.
         */
        private fun creditCardPurchaseTask(
                purchaseRavkavWithCreditCard: BuyWithCreditCardRequest,
                repo: WarCompensationRepository,
                contractId: Int,
                purchaseResponse: MutableLiveData<PurchaseResult>
        ) {
            try {
                val contractRequest: ContractI = purchaseRavkavWithCreditCard.contract

                //token for credit company
                val session: CouponRepository = repo.repository.couponRepository
                // The session id is created first and passed straight into tokenization; the
                // returned cardId and creditCompany are later sent in the topup request and the
                // payment record.
                val ccSession: CreditCardVerifyResult =
                    session.createCreditCardToken(session.createCreditGuardSessionId(), purchaseRavkavWithCreditCard)

                // A failed phone link is ignored unless canPerform returns true for the contract's
                // etta_id and ettb_id; then it is rethrown and ends as result code 61.
                try {
                    repo.repository.assignRavkavToPhone()
                } catch (x: AssignRavkavToPhoneException) {
                    if (repo.repository.settingsRepo.canPerform(contractRequest.etta_id, contractRequest.ettb_id))
                        throw x
                }
                // Formatted in UTC, not local time. For example, a start at 01:00 local time in a
                // zone three hours ahead of UTC is formatted as the previous day.
                val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                df.timeZone = TimeZone.getTimeZone("UTC")

                val validityStartText: String = df.format(purchaseRavkavWithCreditCard.startMillis)
                val contractIdStr: String = contractId.toString()
                val topupToken: TopupTokenV1 = repo.requestTopupToken("discounted_contract",
                    validityStartText,
                    contractIdStr,
                    null,
                    ccSession.cardId,
                    purchaseRavkavWithCreditCard.creditCardExpireDate,
                    ccSession.creditCompany,
                    null,
                    true)

                // Unlike the Boolean tasks, a null token here is an error, reported as result code
                // 2.
                if (topupToken.topupToken == null) {
                    throw RavkavCreateTokenException("topupToken == null")
                } else {
                    // The price is passed in cents via getPriceCents(); the cash path passes
                    // getPrice() instead.
                    val topupTransaction = TopupTransaction(
                        topupToken.topupToken!!,
                        0,
                        contractId,
                        2,
                        topupToken.operatorId,
                        purchaseRavkavWithCreditCard.getPriceCents()
                    )
                    topupTransaction.transactionCode = topupToken.transactionCode

                    repo.repository.setTopupTransaction(topupTransaction)
                    repo.repository.syncOpenRavkavTransaction()

                    // Recorded only after the sync call returns. The amount comes from the last
                    // eligibility check on this instance and is null if that check did not cache
                    // data.
                    repo
                        .repository
                        .settingsRepo
                        .recordPayment(
                            purchaseRavkavWithCreditCard,
                            ccSession.creditCompany,
                            topupToken.operatorId,
                            repo.getCompensationAmount()
                        )
                    purchaseResponse.postValue(PurchaseResult())
                }
            } catch (x: AuthException) {
                SdkLog.warn(repo.logTag, "buyRavkavWithCreditCard", x)
                repo.repository.credentialsErrorLiveData.postValue(true)
            } catch (x: CardVerifyException) {
                purchaseResponse.postValue(PurchaseResult(1, x.errorMessage))
            } catch (x: RavkavCreateTokenException) {
                purchaseResponse.postValue(PurchaseResult(2, x.message))
            } catch (x: OpenTransaction.OpenTransactionException) {
                // An open-transaction failure also posts FAIL_OPEN_TRANSACTION to the charging
                // status before result code 3.
                repo.repository.postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.intValue, null)
                purchaseResponse.postValue(PurchaseResult(3, x.message))
            } catch (x: CreditCardChargeException) {
                purchaseResponse.postValue(PurchaseResult(7, x.message))
            } catch (x: RavkKavContractNotFoundException) {
                purchaseResponse.postValue(PurchaseResult(11))
            } catch (x: CreditCardMaxUsageExceededException) {
                purchaseResponse.postValue(PurchaseResult(12, x.message))
            } catch (x: AssignRavkavToPhoneException) {
                purchaseResponse.postValue(PurchaseResult(61, x.message))
            } catch (x: CreateCreditGuardSessionException) {
                purchaseResponse.postValue(PurchaseResult(71))
            } catch (x: Exception) {
                purchaseResponse.postValue(PurchaseResult(1000))
            }
        }

        /**
         * PIN handling decides what is sent as pinCode. A null label is filled from the stored PIN
         * code and verified. A given label is verified and set as the auth token only outside
         * kiosk mode; in kiosk mode a given label is sent unverified. The topup is then requested
         * with cashTransaction = true and the card fields null.
         */
        private fun cashPurchaseTask(
                purchaseRavkavWithCash: ContractPriceInfo,
                sdkRepository: SdkRepository,
                repo: WarCompensationRepository,
                contractId: Int,
                purchaseResponse: MutableLiveData<PurchaseResult>
        ) {
            try {
                if (purchaseRavkavWithCash.label == null) {
                    // The label is overwritten here, so the stored PIN code is also what the topup
                    // request sends below.
                    purchaseRavkavWithCash.label = sdkRepository.getPinCode()
                    sdkRepository.verifyPin(purchaseRavkavWithCash.label)
                } else if (!sdkRepository.isKioskMode) {
                    sdkRepository.verifyPin( purchaseRavkavWithCash.label)
                    sdkRepository.setAuthToken(purchaseRavkavWithCash.label)
                }

                val contract: ContractI = purchaseRavkavWithCash.contract

                // Same rule as the credit-card path: a failed phone link is fatal only when
                // canPerform returns true for the contract.
                try {
                    repo.repository.assignRavkavToPhone()
                } catch (x: AssignRavkavToPhoneException) {
                    if (repo.repository.settingsRepo.canPerform(contract.etta_id, contract.ettb_id))
                        throw x
                }

                val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                df.timeZone = TimeZone.getTimeZone("UTC")

                // Uses the contract's timestamp, formatted in UTC as in the credit-card task.
                val validityStartText: String = df.format(purchaseRavkavWithCash.timestamp)
                val contractIdStr: String = contractId.toString()
                val topupToken: TopupTokenV1 = repo.requestTopupToken("discounted_contract",
                validityStartText,
                    contractIdStr,
                    true,
                    null,
                    null,
                    null,
                    purchaseRavkavWithCash.label,
                    null
                )

                if (topupToken.topupToken == null) {
                    throw RavkavCreateTokenException("topupToken == null")
                } else {
                    val topupTransaction = TopupTransaction(
                        topupToken.topupToken!!,
                        0,
                        contractId,
                        2,
                        topupToken.operatorId,
                        purchaseRavkavWithCash.getPrice()
                    )
                    topupTransaction.transactionCode = topupToken.transactionCode

                    repo.repository.setTopupTransaction(topupTransaction)
                    repo.repository.syncOpenRavkavTransaction()

                    // The transaction record is updated after the sync call returns, again with
                    // the cached compensation amount, which may be null.
                    sdkRepository.updateTransaction( purchaseRavkavWithCash, topupToken.operatorId, repo.getCompensationAmount())

                    purchaseResponse.postValue(PurchaseResult())
                    // startSync runs after success is already posted; if it throws, one of the
                    // catch blocks posts a second result.
                    sdkRepository.startSync()
                }
            } catch (x: AuthException) {
                SdkLog.warn(repo.logTag, "buyRavkavWithCreditCard", x)
                repo.repository
                        .credentialsErrorLiveData.postValue(true)
            } catch (x: RavkavCreateTokenException) {
                purchaseResponse.postValue(PurchaseResult(2, x.message))
            } catch (x: OpenTransaction.OpenTransactionException) {
                repo.repository.postChargingStatus(ChargingStatus.FAIL_OPEN_TRANSACTION.intValue, null)
                purchaseResponse.postValue(PurchaseResult(3, x.message))
            } catch (x: CreditCardChargeException) {
                purchaseResponse.postValue(PurchaseResult(7, x.message))
            } catch (x: POSBudgetException) {
                purchaseResponse.postValue(PurchaseResult(8, x.message))
            } catch (x: POSBPinCodetException) {
                purchaseResponse.postValue(PurchaseResult(9, x.message))
            } catch (x: POSVerifyPinCodetException) {
                purchaseResponse.postValue(PurchaseResult(13, x.message))
            } catch (x: POSPinCodeMissingException) {
                // The cache is cleared before code 14 is posted when the PIN code is missing.
                sdkRepository.clearCache()
                purchaseResponse.postValue(PurchaseResult(14, x.message))
            } catch (x: RavkKavContractNotFoundException) {
                purchaseResponse.postValue(PurchaseResult(11))
            } catch (x: CreditCardMaxUsageExceededException) {
                purchaseResponse.postValue(PurchaseResult(12, x.message))
            } catch (x: AssignRavkavToPhoneException) {
                purchaseResponse.postValue(PurchaseResult(61, x.message))
            } catch (x: CreateCreditGuardSessionException) {
                purchaseResponse.postValue(PurchaseResult(71))
            } catch (x: Exception) {
                // Any exception not matched above is reported as code 1000 with no message.
                purchaseResponse.postValue(PurchaseResult(1000))
            }
        }
    }
}
