/*
 * Message and amount passed to paymentSuccess; an amount entered as 60 arrives as 60.0.
 */
package com.game.sdk.domain;

/**
 * 支付成功信息
 */
public class PaymentCallbackInfo {
    public String msg;
    public double money;
}
