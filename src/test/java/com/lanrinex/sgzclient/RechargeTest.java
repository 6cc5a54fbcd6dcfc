/*
 * Runs three payments in the same game session: one against an unpaid order, one after the server
 * marks orders paid, and one with no active network. Each result is expected to reach the game's
 * listener with the amount 60.0.
 */
package com.lanrinex.sgzclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.YTAppService;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.pay.PayState;
import com.game.sdk.ui.ChargeActivity;
import com.lanrinex.sgzclient.sp.MWX.MWXServiceProvider;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RechargeTest extends SdkTestBase {

    private final List<String> results = new ArrayList<>();

    @Test
    public void unpaidOrderEndsInPaymentErrorAndPaidInPaymentSuccess() throws Exception {
        enterGame();
        payAndKeepResult(recharge());
        // The amount 60 arrives as 60.0 because ChargeActivity parses the money extra as a double.
        assertEquals("error:未支付:60.0", results.get(0));
        JSONObject order = server.orders.values().iterator().next();
        assertEquals(60, order.getInt("b"));
        assertEquals("r9", order.getString("d"));
        assertEquals(((MWXServiceProvider) provider).PAY_URL, order.getString("e"));
        // Field c must hold the user id and a 36-character UUID in the expected pattern.
        assertTrue(order.getString("c").matches("3/A%2FB/" + YTAppService.user.id + "/600/[-0-9a-f]{36}"));

        server.markPaid();
        payAndKeepResult(recharge());
        assertEquals("success:支付成功:60.0", results.get(1));
        // Each press sends a new order, so two payments leave two orders on the server.
        assertEquals(2, server.orders.size());

        // Removing the active network makes the order request fail, and that failure must still
        // reach the listener.
        shadowOf(main.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        payAndKeepResult(recharge());
        assertEquals("error:请求下单失败了:60.0", results.get(2));
    }

    /** Keeps the result that reaches the game's payment listener, then pays on a screen that shows 60. */
    private void payAndKeepResult(ChargeActivity charge) throws InterruptedException {
        // Saving the current listener lets the wrapper record each result and still forward it to
        // the game.
        final OnPaymentListener game = ChargeActivity.paymentListener;
        ChargeActivity.paymentListener = new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo result) {
                results.add("success:" + result.msg + ":" + result.money);
                game.paymentSuccess(result);
            }

            @Override
            public void paymentError(PaymentErrorMsg errMsg) {
                results.add("error:" + errMsg.msg + ":" + errMsg.money);
                game.paymentError(errMsg);
            }
        };
        // The screen's layout is the first child of the content frame; its second child is the
        // amount label.
        ViewGroup screen = (ViewGroup) ((ViewGroup) charge.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("60 元", ((TextView) screen.getChildAt(1)).getText().toString());
        pay(charge);
        // Once the result is delivered, the paying flag is expected to be cleared again.
        assertFalse(PayState.isPaying);
    }
}
