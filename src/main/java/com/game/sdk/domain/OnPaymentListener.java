/*
 * Game-side payment callback, held statically in ChargeActivity.paymentListener.
 */
package com.game.sdk.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo result);

    void paymentError(PaymentErrorMsg errMsg);
}
