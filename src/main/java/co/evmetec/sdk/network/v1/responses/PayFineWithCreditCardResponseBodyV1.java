package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

/**
 * POST fine/payment/pos/cc.
 */
public class PayFineWithCreditCardResponseBodyV1 extends ResponseBodyV1<PayFineWithCashResponseBodyV1.PaymentResult> {
}
