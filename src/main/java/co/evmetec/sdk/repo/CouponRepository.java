/*
 * Purchases and coupon fetches return LiveData, while the gateway session and card-token calls
 * return directly and report failure by checked exceptions.
 */
package co.evmetec.sdk.repo;

import androidx.lifecycle.LiveData;
import co.evmetec.sdk.hoponcreditguard.CreditCardVerifyResult;
import co.evmetec.sdk.network.v1.models.CodeCoupon;
import co.evmetec.sdk.network.v1.models.CouponV1;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Coupons and credit-card payments for the card on the reader: fetching coupons, paying with a coupon or a credit card, verifying the card. DataRepositoryPayment implements it.
 */
public interface CouponRepository {
    /**
     * The request's getters decide what is sent: a set price in cents replaces the contract's
     * price, and the expiry goes out as MMYY or YYMM depending on the reader.
     */
    LiveData<PurchaseResult> buyRavkavWithCreditCard(BuyWithCreditCardRequest req);

    LiveData<ArrayList<CouponV1>> fetchCoupons();

    LiveData<PurchaseResult> continueBuyRavkavWithCreditCardAnd3ds();

    LiveData<MultiCoupons> fetchCouponsAndCodeCoupons();

    CodeCoupon getSelectedCoupon();

    /**
     * Takes the card fields one by one, with the expiration in UI format; createCreditCardToken
     * reads them from a request instead. A declined card throws CardVerifyException.
     */
    CreditCardVerifyResult createCreditCardTokenSync(String sessionId, String cardNo, String name, String uiFormatCardExpiration, String dealId, String cvvUI, boolean manual) throws CardVerifyException;

    LiveData<ResultCode> verifyCCAuthCode(String otpCode);

    String createCreditGuardSessionId() throws CreateCreditGuardSessionException, AuthException;

    CreditCardVerifyResult createCreditCardToken(String sessionId, BuyWithCreditCardRequest req) throws CardVerifyException;

    BigDecimal getCouponValue(int couponId, long cardSerial);

    void setSelectedCoupon(CodeCoupon coupon);

    LiveData<PurchaseResult> buyRavkavWithCodeCoupon(ContractBundle bundle);
}
