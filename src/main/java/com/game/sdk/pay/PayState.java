/*
 * Global flag that ChargeActivity sets to true when its pay button is pressed.
 */
package com.game.sdk.pay;

/**
 * 支付状态: 下单请求进行中时为真
 */
public class PayState {
    public static boolean isPaying;
}
