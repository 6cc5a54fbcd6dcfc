/*
 * Receives a parsed server response; the tests show that onFailure can receive null.
 */
package com.game.sdk.callback;

import com.game.sdk.domain.PaymentResponse;

public interface PayCallback {
    void onSuccess(PaymentResponse response);

    void onFailure(PaymentResponse response);
}
