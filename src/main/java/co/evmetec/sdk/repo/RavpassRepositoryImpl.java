package co.evmetec.sdk.repo;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import co.evmetec.sdk.CurrencyFormatter;
import co.evmetec.sdk.ReceiptConfig;
import co.evmetec.sdk.SdkLog;
import co.evmetec.sdk.hoponcreditguard.CreditCardVerifyResult;
import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.models.rp.RPContract;
import co.evmetec.sdk.network.v1.models.rp.RPContractTransportType;
import co.evmetec.sdk.network.v1.models.rp.RPContractType;
import co.evmetec.sdk.network.v1.requests.ChargeRPCouponsRequestBody;
import co.evmetec.sdk.network.v1.responses.ChargeRPCouponsResponseBody;
import co.evmetec.sdk.network.v1.responses.GenericResponseBodyV1;
import co.evmetec.sdk.network.v1.responses.RPPassengerResponseBody;
import co.evmetec.sdk.network.v1.responses.rp.RPContractsResponseBody;
import co.evmetec.sdk.poswrapper.common.ReceiptPrinterCallback;
import retrofit2.Response;

/**
 * The Ravpass charge: the passenger found by phone, the contract types offered to them, the chosen
 * contract or amount and payment method (quantity: 1 cash, 2 credit card), the charge in cash
 * (getContractStatus, with the cashier's code) or by card (getContractsFor, with the card read),
 * its receipt, and the refund of a charge from the purchase history (checkContractBalance).
 */
public class RavpassRepositoryImpl implements RpContractRepository {

    private static final String TAG = "RavpassRepository";
    private final Context context;
    private final DataRepository api;
    private RpContractState state = new RpContractState();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private boolean fullDiscount;
    private boolean contractInBillingCycle;
    private String transactionId;
    private boolean paidInCash;
    private String cardMask;

    public RavpassRepositoryImpl(Context context, DataRepository api) {
        this.context = context;
        this.api = api;
    }

    /**
     * Starts a charge for the phone in state.contractCode: looks the passenger up and posts to
     * observeLoading when the answer is in.
     */
    @Override
    public void saveContractState(RpContractState newState) {
        state = newState;
        fullDiscount = false;
        contractInBillingCycle = false;
        transactionId = null;
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        loading = result;
        api.getExecutors().getPoolExecutor().execute(() -> {
            try {
                Response<RPPassengerResponseBody> res = api.getCalypsoApi().mainApi.fetchRpPassenger(newState.contractCode).execute();
                RPPassengerResponseBody.Passenger passenger = ok(res) ? res.body().data : null;
                if (passenger != null) {
                    newState.name = passenger.firstName + " " + passenger.lastName;
                    newState.currency = passenger.profileName;
                    fullDiscount = passenger.fullDiscount;
                    contractInBillingCycle = passenger.contractInBillingCycle;
                }
            } catch (IOException e) {
                SdkLog.warn(TAG, "saveContractState", e);
            }
            result.postValue(false);
        });
    }

    @Override
    public LiveData<Boolean> observeLoading() {
        return loading;
    }

    /** The passenger travels free: nothing to charge. */
    @Override
    public boolean isSyncing() {
        return fullDiscount;
    }

    /** False when the passenger already holds a contract in this billing cycle. */
    @Override
    public boolean hasPendingContracts() {
        return !contractInBillingCycle;
    }

    @Override
    public RpContractState getCurrentContractState() {
        return state;
    }

    @Override
    public LiveData<List<RPContractType>> getContractTypes() {
        MutableLiveData<List<RPContractType>> result = new MutableLiveData<>();
        api.getExecutors().getPoolExecutor().execute(() -> {
            List<RPContractType> types = new ArrayList<>();
            try {
                Response<RPContractsResponseBody> res = api.getCalypsoApi().mainApi.fetchRpContracts(state.contractCode).execute();
                if (ok(res) && res.body().data != null && res.body().data.contracts != null
                        && res.body().data.contracts.contractTypes != null) {
                    types = res.body().data.contracts.contractTypes;
                }
            } catch (IOException e) {
                SdkLog.warn(TAG, "getContractTypes", e);
            }
            result.postValue(types);
        });
        return result;
    }

    @Override
    public void addContract(RPContractTransportType transportType, RPContract contract) {
        state.transportType = transportType;
        state.setRpContract(contract);
    }

    /** The amount typed for a budget charge, in agorot. */
    @Override
    public void setLastSyncTime(long amountCents) {
        state.setPriceCents(amountCents);
    }

    /** The payment method: 1 cash, 2 credit card. */
    @Override
    public void setSelectedIndex(int paymentMethod) {
        state.quantity = paymentMethod;
    }

    /** The cash charge, with the cashier's code. */
    @Override
    public LiveData<SyncFlag> getContractStatus(String code) {
        MutableLiveData<SyncFlag> result = new MutableLiveData<>();
        api.getExecutors().getPoolExecutor().execute(() -> {
            SyncFlag flag = new SyncFlag();
            ChargeRPCouponsRequestBody body = chargeBody();
            body.pinCode = code;
            flag.enabled = charge(body, true);
            result.postValue(flag);
        });
        return result;
    }

    /**
     * The card charge: the card read (code = number, label = holder, month / year, active =
     * typed by hand) is turned into a card token, which pays. paid tells whether it was paid.
     */
    @Override
    public LiveData<ErrorDetails> getContractsFor(ExpiryInfo card) {
        MutableLiveData<ErrorDetails> result = new MutableLiveData<>();
        api.getExecutors().getPoolExecutor().execute(() -> {
            ErrorDetails details = new ErrorDetails();
            try {
                CouponRepository payment = api.getCouponRepository();
                CreditCardVerifyResult verified = payment.createCreditCardTokenSync(payment.createCreditGuardSessionId(),
                        card.code, card.label, card.getExpiryKey(), null, card.note, card.active);
                ChargeRPCouponsRequestBody body = chargeBody();
                body.creditCardToken = verified.cardId;
                cardMask = verified.cardMask;
                body.creditCardExpiration = card.getExpiryKey();
                details.paid = charge(body, false);
            } catch (Exception e) {
                SdkLog.warn(TAG, "getContractsFor", e);
                details.text = e.getMessage();
            }
            result.postValue(details);
        });
        return result;
    }

    /**
     * Prints the receipt of the last charge on the given printer: the date, the cash rows with the
     * amount, or the card's mask and the amount paid by card, the passenger charged and the
     * transaction.
     */
    @Override
    public void registerCallback(ReceiptPrinterCallback printer) {
        ReceiptConfig receipt = new ReceiptConfig.Builder(context)
                .withAddress(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date()))
                .withShowTotals(paidInCash)
                .withPhone(CurrencyFormatter.formatCurrency(state.discountCents == null ? 0 : state.discountCents, "ILS"))
                .withPhoneNumber(paidInCash ? null : cardMask)
                .withTerminal(transactionId)
                .withFooter(state.name == null ? "" : state.name)
                .withCashLabel(state.contractCode)
                .build();
        printer.onShortReceipt(receipt);
    }

    /** Refunds a Ravpass charge of the purchase history (its unique id) after the cashier's code. */
    @Override
    public LiveData<Boolean> checkContractBalance(String code, String chargeId) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        api.getExecutors().getPoolExecutor().execute(() -> {
            boolean refunded = false;
            try {
                api.getSettingsRepo().verifyPin(code);
                Response<GenericResponseBodyV1> res = api.getCalypsoApi().mainApi.updateCoupon(chargeId).execute();
                refunded = res.isSuccessful() && res.body() != null && res.body().status != null && res.body().status.errorCode == 0;
            } catch (Exception e) {
                SdkLog.warn(TAG, "checkContractBalance", e);
            }
            result.postValue(refunded);
        });
        return result;
    }

    private ChargeRPCouponsRequestBody chargeBody() {
        ChargeRPCouponsRequestBody body = new ChargeRPCouponsRequestBody();
        body.phone = state.contractCode;
        body.amountCents = Math.round(state.getFinalPrice() * 100);
        body.contractId = state.getRpContract() == null ? null : state.getRpContract().id;
        return body;
    }

    /** Sends the charge; on success keeps its transaction and amount for the done screen and receipt. */
    private boolean charge(ChargeRPCouponsRequestBody body, boolean cash) {
        try {
            Response<ChargeRPCouponsResponseBody> res = api.getCalypsoApi().mainApi.chargeRpCoupons(body).execute();
            if (ok(res)) {
                transactionId = res.body().data == null ? null : res.body().data.topupToken;
                paidInCash = cash;
                state.discountCents = body.amountCents;
                return true;
            }
            if (res.body() != null && res.body().status != null && res.body().status.code == 1) {
                api.getCredentialsErrorLiveData().postValue(true);
            }
        } catch (IOException e) {
            SdkLog.warn(TAG, "charge", e);
        }
        return false;
    }

    private static boolean ok(Response<? extends ResponseBodyV1<?>> res) {
        return res.isSuccessful() && res.body() != null && res.body().status != null && res.body().status.code == 0;
    }
}
