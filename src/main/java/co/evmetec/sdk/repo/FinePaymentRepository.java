/*
 * Runs a fine payment against the server. searchFine selects a fine and fills the shared
 * fineState, and one of the two payFine overloads pays it by card or by cash. observeFineDetails
 * builds receipt rows from what those calls stored, and refresh with hasPendingSync track whether
 * that receipt was printed. Network calls run on the pool executor from api, and each result comes
 * back through a new LiveData. When the server answers with status code 1, the call posts true to
 * the credentials-error LiveData and leaves its own result unposted. getFineSummary stands apart:
 * it fetches today's cash and credit totals without touching fineState.
 */
package co.evmetec.sdk.repo;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.FineReceiptStrings;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.hoponcreditguard.CreditCardVerifyResult;
import co.evmetec.sdk.network.v1.models.FineDetails;
import co.evmetec.sdk.network.v1.requests.FineSummaryRequestBody;
import co.evmetec.sdk.network.v1.requests.PayFineWithCashRequestBody;
import co.evmetec.sdk.network.v1.requests.PayFineWithCreditCardRequestBody;
import co.evmetec.sdk.network.v1.requests.SelectFineRequestBody;
import co.evmetec.sdk.network.v1.responses.FineSummaryResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PayFineWithCashResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.PayFineWithCreditCardResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.SelectFineResponseBodyV1;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Holds one fine flow at a time in fineState. Every public method except getFineStatus, searchFine
 * and getFineSummary needs searchFine to have run first.
 */
public class FinePaymentRepository implements ContractsDataSource {

    private static final String TAG = "FinePayment";
    private DataRepository api;
    /**
     * The single fine in progress: null until the first searchFine, then replaced by each later
     * search. Its fields are reused as follows: status holds the server's fine id, priority the
     * state code and count the payment method (1 card, 2 cash). description holds the card mask,
     * fileName the payment identifier and isRequired the printed flag.
     */
    private ApplyProfileParams fineState;

    public FinePaymentRepository(DataRepository api) {
        this.api = api;
    }

    /**
     * Returns 0 before any fine is selected. Otherwise returns the state code that searchFine
     * assigned.
     */
    @Override
    public int getFineStatus() {
        if (fineState == null) {
            return 0;
        } else {
            return fineState.priority;
        }
    }

    /**
     * Selects a fine by the id, email and date held in labels. Maps the reply to a state code
     * stored in fineState.priority and in the posted attempts.
     */
    @Override
    public LiveData<RetryState> searchFine(DocumentLabels labels) {
        SdkLog.info(TAG, "finePaymentSelectFine");
        // The new state is installed before the request runs, so the previous fine's payment
        // method, payment identifier and printed flag are dropped at once, even if this search
        // later fails.
        fineState = new ApplyProfileParams();
        fineState.documentLabels = labels;
        MutableLiveData<RetryState> result = new MutableLiveData<>();
        api.getExecutors().getPoolExecutor().execute(() -> {
            // The labels are reused as request fields: title carries the fine id, description the
            // email and subtitle the fine date.
            SelectFineRequestBody body = new SelectFineRequestBody();
            body.fineId = labels.title;
            body.email = labels.description;
            body.fineDate = labels.subtitle;

            RetryState statusState = new RetryState();
            try {
                Response<SelectFineResponseBodyV1> res = api.getCalypsoApi().mainApi.selectFine(body).execute();
                // If the reply is unsuccessful or lacks a body or status, no branch below sets
                // priority, so it keeps the value a new ApplyProfileParams starts with, and active
                // is never set true.
                if (res.isSuccessful() && res.body() != null && res.body().status != null) {
                    // Status code mapping, traced: 0 with fine data gives the fine's state (1, 2
                    // or 4); 77 gives 5; 2 gives 3; 1 gives no result at all. Any other code, or
                    // code 0 without fine data, gives 0 with active not set.
                    if (res.body().status.errorCode  == 0 && res.body().data != null && res.body().data.selectFine != null) {
                        FineDetails fine = res.body().data.selectFine;
                        statusState.active = true;
                        // The server's own fine id is kept in status and sent later by both
                        // payment requests; the fine id shown to the user comes from the labels,
                        // through mapFineDetails.
                        fineState.status = fine.fineId;
                        // Server state 0 maps to 1, and 1 or 2 map to 2. Any other value maps to 4
                        // and leaves fineDetails unset, so getFineCodes then posts nothing.
                        switch (fine.state) {
                            case 2:
                            case 1:
                                fineState.priority = 2;
                                fineState.fineCodes = mapFineDetails(labels, fine);
                                break;
                            case 0:
                                fineState.priority = 1;
                                fineState.fineCodes = mapFineDetails(labels, fine);
                                break;
                            default:
                                fineState.priority = 4;
                                break;
                        }
                        statusState.attempts = fineState.priority;
                    } else if (res.body().status.errorCode == 77) {
                        fineState.priority = 5;
                        statusState.attempts = 5;
                        statusState.active = true;
                    } else if (res.body().status.errorCode == 2) {
                        // No fine with this number and date: state 3, the "not exist" notice.
                        fineState.priority = 3;
                        statusState.active = true;
                    } else if (res.body().status.errorCode == 1) {
                        // Observers of this search receive no value on this path, because the task
                        // returns before result is posted.
                        api.getCredentialsErrorLiveData().postValue(true);
                        return;
                    } else {
                        fineState.priority = 0;
                        statusState.attempts = 0;
                    }
                }
            } catch (IOException e) {
                SdkLog.error(TAG, e);
                // A network failure maps to state 0, the same as an unrecognised status code.
                fineState.priority = 0;
            }
            // attempts always ends equal to fineState.priority, whichever branch ran.
            statusState.attempts = fineState.priority;
            result.postValue(statusState);
        });

        return result;
    }

    @Override
    public LiveData<List<Pair<String, String>>> observeFineDetails(Context context) {
        SdkLog.info(TAG, "finePaymentPrintFine");
        MutableLiveData<List<Pair<String, String>>> result = new MutableLiveData<>();

        // Without a prior searchFine the result is null; otherwise the rows are built and posted
        // on the calling thread, each a label and value pair from FineReceiptStrings.
        if (fineState == null) {
            SdkLog.error(TAG, "finePaymentPrintFine:fineState == null");
            result.postValue(null);
            return result;
        }

        List<Pair<String, String>> labels = new ArrayList<>();
        FineReceiptStrings receiptStrings = new FineReceiptStrings(context);

        labels.add(new Pair<>(receiptStrings.getDetailsReceiptTitle(), ""));
        // These rows read fineState.fineCodes, which searchFine sets only for server fine states
        // 0, 1 and 2.
        labels.add(new Pair<>(receiptStrings.getFineIdTitle(), fineState.fineCodes.fineId));
        labels.add(new Pair<>(receiptStrings.getDataOfFineTitle(), fineState.fineCodes.fineDate));
        labels.add(new Pair<>(receiptStrings.getTimeOfFineTitle(), fineState.fineCodes.fineTime));

        // Payment date and time are the device's current local time when the receipt is built, in
        // the default locale's short style, not a time reported by the server.
        String formattedDate = LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
        String formattedTime = LocalDateTime.now().format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT));

        labels.add(new Pair<>(receiptStrings.getDateOfPaymentLabel(), formattedDate));
        labels.add(new Pair<>(receiptStrings.getTimeOfPaymentTitle(), formattedTime));
        labels.add(new Pair<>(receiptStrings.getFineAmountTitle(), fineState.fineCodes.fineAmount));
        // fileName holds the payment identifier that a successful payFine stored; until then the
        // row is left out and a warning is logged.
        if (fineState.fileName == null) {
            SdkLog.warn(TAG, "finePaymentPrintFine:fineState.paymentIdentifier == null");
        } else {
            labels.add(new Pair<>(receiptStrings.getPaymentIdentifierLabel(), fineState.fileName));
        }

        String label = null;
        // count was set by whichever payFine overload ran last: 1 means card and 2 means cash. Any
        // other value adds no payment-method row.
        switch (fineState.count) {
            case 1:
                label = receiptStrings.getPaymentMethodCreditCardLabel();
                break;
            case 2:
                label = receiptStrings.getPaymentMethodCashLabel();
                break;
        }

        if (label != null) {
            labels.add(new Pair<>(receiptStrings.getPaymentMethodTitle(), label));
        }

        // Only card payments add a details heading, followed by the masked card number that
        // payFine stored in description.
        if (fineState.count == 1) {
            labels.add(new Pair<>(receiptStrings.getPaymentDetailsTitle(), ""));
            labels.add(new Pair<>(fineState.description, ""));
        }

        // The last row is the point-of-sale phone number: the user identifier rewritten by
        // getLocalPhoneNumber.
        labels.add(new Pair<>(receiptStrings.getPosTitle(), getLocalPhoneNumber()));

        result.postValue(labels);
        return result;
    }

    @Override
    public LiveData<FineCodes> getFineCodes() {
        MutableLiveData<FineCodes> result = new MutableLiveData<>();
        // With no fine at all, the LiveData receives null rather than staying empty.
        if (fineState == null) {
            SdkLog.error(TAG, "finePaymentFetchFine:fineState == null");
            result.postValue(null);
            return result;
        }

        FineCodes fineCodes = fineState.fineCodes;
        if (fineCodes != null)
            result.postValue(fineCodes);

        return result;
    }

    /**
     * Marks the receipt as printed. The flag lasts until searchFine starts a new fine.
     */
    @Override
    public void refresh() {
        if (fineState == null) {
            SdkLog.error(TAG, "finePaymentReceiptPrinted: fineState == null");
            return;
        }

        fineState.isRequired = true;
    }

    @Override
    public boolean hasPendingSync() {
        // Reports the printed flag set by refresh, and false when no fine has been searched.
        if (fineState == null) {
            SdkLog.error(TAG, "isFinePaymentReceiptPrinted: fineState == null");
            return false;
        } else return fineState.isRequired;

    }

    @Override
    public LiveData<Boolean> payFine(PersonName data) {
        SdkLog.info(TAG, "finePaymentPayFineWithCC");
        MutableLiveData<Boolean> result = new MutableLiveData<>();

        if (fineState == null) {
            SdkLog.error(TAG, "finePaymentPayFineWithCC:fineState == null");
            result.postValue(null);
            return result;
        }

        // count is set to 1 (card) before the payment runs, so the receipt lists card as the
        // method even if this attempt fails.
        fineState.count = 1;
        api.getExecutors().getPoolExecutor().execute(() -> {
            try {
                // The order matters. A payment session id is created first and passed as the
                // terminal id when tokenizing the card. The token result then supplies the card
                // mask kept for the receipt and the token sent with the payment.
                CreditCardVerifyResult verifyResult = createCreditCardToken(api.getCouponRepository().createCreditGuardSessionId(), data);
                fineState.description = verifyResult.cardMask;
                sendCreditCardPayment(data, verifyResult);
                result.postValue(true);
            } catch (CardVerifyException e) {
                SdkLog.warn(TAG, "finePaymentPayFineWithCC", e);
                result.postValue(false);
            } catch (FinePaymentPayWithCreditCardException e) {
                SdkLog.warn(TAG, "finePaymentPayFineWithCC", e);
                result.postValue(false);
            } catch (AuthException e) {
                // A status 1 reply to the payment request ends here: only the credentials-error
                // LiveData is posted, and result stays empty.
                api.getCredentialsErrorLiveData().postValue(true);
            } catch (CreateCreditGuardSessionException e) {
                SdkLog.warn(TAG, "finePaymentPayFineWithCC", e);
                result.postValue(false);
            }
        });

        return result;
    }

    /**
     * Pays the fine selected by searchFine, using the server fine id held in fineState.status. On
     * status 0 it stores the payment identifier for the receipt. Status 1 becomes AuthException,
     * and other codes and IO failures become FinePaymentPayWithCreditCardException, carrying the
     * server message or the cause.
     */
    private void sendCreditCardPayment(PersonName data, CreditCardVerifyResult verifyResult) throws FinePaymentPayWithCreditCardException, AuthException {
        PayFineWithCreditCardRequestBody body = new PayFineWithCreditCardRequestBody();
        body.fineId = fineState.status;
        // The expiry date is taken from data.getFullName(), the same value createCreditCardToken
        // passes as expirationDate.
        body.creditCardExpireDate = data.getFullName();
        body.creditCardToken = verifyResult.cardId;
        body.creditCardCompany = verifyResult.creditCompany;

        try {
            Response<PayFineWithCreditCardResponseBodyV1> result = api.getCalypsoApi().mainApi.payFineWithCreditCard(body).execute();
            // The status code is read only when data is present; a reply without data is reported
            // as a plain payment failure, whatever its code.
            if (result.isSuccessful() && result.body() != null && result.body().data != null) {
                if (result.body().status.errorCode == 0) {
                    fineState.fileName = result.body().data.paymentIdentifier;
                } else if (result.body().status.errorCode == 1) {
                    throw new AuthException();
                } else {
                    throw new FinePaymentPayWithCreditCardException(result.body().status.errorMessage);
                }
            } else {
                throw new FinePaymentPayWithCreditCardException();
            }
        } catch (IOException e) {
            SdkLog.error(TAG, e);
            throw new FinePaymentPayWithCreditCardException(e);
        }
    }

    @Override
    public LiveData<CountState> payFine(TokenHolder holder) {
        SdkLog.info(TAG, "finePaymentPayFineWithCash");
        MutableLiveData<CountState> result = new MutableLiveData<>();
        if (fineState == null) {
            SdkLog.error(TAG, "FinePaymentPayFineWithCashResponseRepo:fineState == null");
            result.postValue(null);
            return result;
        }


        // count is set to 2 (cash) before the request, so the receipt names cash even if the
        // payment fails.
        fineState.count = 2;

        api.getExecutors().getPoolExecutor().execute(() -> {
            CountState countState = new CountState();
            try {
                PayFineWithCashRequestBody body = new PayFineWithCashRequestBody();
                body.fineId = fineState.status;
                // With no token in the holder, the stored pin code is used: it is installed as the
                // auth token and written back into holder, so a repeated call skips this lookup.
                // With a token in kiosk mode, the token becomes the auth token and is checked by
                // verifyPin. Outside kiosk mode the given token is sent unchanged.
                if (holder.token == null) {
                    String token = api.getSettingsRepo().getPinCode();
                    api.getSettingsRepo().setAuthToken(token);
                    holder.token = token;
                } else if (api.getSettingsRepo().isKioskMode()) {
                    api.getSettingsRepo().setAuthToken(holder.token);
                    api.getSettingsRepo().verifyPin(holder.token);
                }
                body.pinCode = holder.token;

                Response<PayFineWithCashResponseBodyV1> res = api.getCalypsoApi().mainApi.payFineWithCash(body).execute();
                // CountState outcome, traced: status 0 gives active true, while status 51 or a pin
                // exception gives count 1. Any other code, an unsuccessful reply or a network
                // error gives count 2, and status 1 posts nothing to result.
                if (res.isSuccessful() && res.body() != null) {
                    if (res.body().status.errorCode == 0) {
                        countState.active = true;
                        if (res.body().data != null) {
                            // The payment identifier is stored only when the success reply carries
                            // data; otherwise the receipt leaves out the payment identifier row.
                            fineState.fileName = res.body().data.paymentIdentifier;
                        }
                    } else if (res.body().status.errorCode == 1) {
                        throw new AuthException();
                    } else if (res.body().status.errorCode == 51) {
                        countState.count = 1;
                    } else {
                        countState.count = 2;
                    }
                } else {
                    countState.count = 2;
                }
            } catch (IOException e) {
                SdkLog.error(TAG, e);
                countState.count = 2;
            } catch (POSVerifyPinCodetException | POSPinCodeMissingException e) {
                countState.count = 1;
            } catch (AuthException e) {
                api.getCredentialsErrorLiveData().postValue(true);
                return;
            }

            result.postValue(countState);
        });

        return result;
    }

    @Override
    public LiveData<List<Pair<String, String>>> getFineSummary(Context context) {
        MutableLiveData<List<Pair<String, String>>> result = new MutableLiveData<>();
        api.getExecutors().getPoolExecutor().execute(() -> {

            // Start and end are both today, so the summary covers only the current day.
            LocalDate fineStartDate = LocalDate.now();
            LocalDate fineEndDate = LocalDate.now();

            FineSummaryRequestBody body = new FineSummaryRequestBody(fineStartDate, fineEndDate);

            try {
                Response<FineSummaryResponseBodyV1> response = api.getCalypsoApi().mainApi.getFineSummary(body).execute();
                if (response.isSuccessful()
                        && response.body() != null && response.body().status != null) {
                    if (response.body().status.errorCode == 0) {
                        List<Pair<String, String>> labels = new ArrayList<>();
                        FineReceiptStrings receiptStrings = new FineReceiptStrings(context);

                        String formattedFineStartDate = fineStartDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
                        String formattedFineEndDate = fineEndDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
                        labels.add(new Pair<>(receiptStrings.getStartDateLabel(), formattedFineStartDate));
                        labels.add(new Pair<>(receiptStrings.getEndDateLabel(), formattedFineEndDate));

                        FineSummaryResponseBodyV1.FineSummaryV1 fineSummary = response.body().data;
                        // Each total is added only when present, formatted as ILS currency, so the
                        // list may hold just the two date rows.
                        if (fineSummary != null) {
                            if (fineSummary.totalCash != null) {
                                labels.add(new Pair<>(receiptStrings.getTotalCashLabel(),
                                        CurrencyFormatter.formatCurrency(fineSummary.totalCash, "ILS")));
                            }
                            if (fineSummary.totalCredit != null) {
                                labels.add(new Pair<>(receiptStrings.getTotalCreditCardLabel(),
                                        CurrencyFormatter.formatCurrency(fineSummary.totalCredit, "ILS")));
                            }
                        }

                        result.postValue(labels);
                    } else if (response.body().status.errorCode == 1) {
                        // Status 1 raises the credentials error, and any other nonzero code leaves
                        // result without a value.
                        api.getCredentialsErrorLiveData().postValue(true);
                    }
                } else {
                    // An unsuccessful reply or a missing body or status posts null, as does the
                    // network error below.
                    result.postValue(null);
                }
            } catch (IOException e) {
                SdkLog.error(TAG, e);
                result.postValue(null);
            }
        });

        return result;
    }

    /**
     * Maps PersonName fields onto the tokenization call: name is the card number, id the holder id
     * and getFullName() the expiry. phone is the allocation name, email the point of interaction
     * and hasDocs the encrypted flag. terminalId is the session id created in payFine, and the
     * declared CardVerifyException is turned into false there.
     */
    private CreditCardVerifyResult createCreditCardToken(String terminalId, PersonName data) throws CardVerifyException {
        SdkLog.info(TAG, "createCreditCardTokenSync");
        String creditCardNumber = data.name;
        String creditCardHolderId = data.id;
        String expirationDate = data.getFullName();
        String allocationName = data.phone;
        String pointOfInteraction = data.email;
        boolean encrypted = data.hasDocs;
        return api.getCouponRepository().createCreditCardTokenSync(terminalId, creditCardNumber, creditCardHolderId, expirationDate, allocationName, pointOfInteraction, encrypted);
    }

    /**
     * Builds the FineCodes shown to the user. fineId comes from the search labels, while
     * fineNumber and fineNumberRef both hold the server's fine number as text.
     */
    private FineCodes mapFineDetails(DocumentLabels params, FineDetails fine) {
        DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        FineCodes fineCodes = new FineCodes();
        fineCodes.fineId = params.title;
        fineCodes.fineNumber = String.valueOf(fine.fineNumber);
        fineCodes.fineAmount = CurrencyFormatter.formatCurrency(fine.amount, "ILS");
        // The server date, in dashed year-month-day form, is rewritten as day.month.year with
        // dots. If parsing fails, the error is logged and fineDate stays unset.
        if (fine.fineDate != null) {
            try {
                fineCodes.fineDate = sdf.format(df.parse(fine.fineDate));
            } catch (ParseException e) {
                SdkLog.error(TAG, e);
            }
        }
        fineCodes.fineTime = fine.fineTime;
        fineCodes.fineNumberRef = String.valueOf(fine.fineNumber);
        fineCodes.posName = fine.posName;
        fineCodes.reportId = String.valueOf(fine.reportId);
        fineCodes.firstName = fine.firstName;
        fineCodes.lastName = fine.lastName;
        fineCodes.location = fine.location;
        fineCodes.sign = fine.sign;
        return fineCodes;
    }

    private String getLocalPhoneNumber() {
        // Replaces the first match of 972, an optional 0 and a dash with 0, so an identifier such
        // as 972-5XXXXXXXX becomes 05XXXXXXXX. The pattern is not anchored, and a string with no
        // match is returned unchanged.
        return api.getUserIdentifier().replaceFirst("9720?-", "0");
    }
}
