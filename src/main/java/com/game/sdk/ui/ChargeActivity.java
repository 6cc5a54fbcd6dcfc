/*
 * Payment screen started by YTSDKManager.showPay. It shows the product name and money from the
 * intent, and its pay button sends an order with the remaining extras and device data on a
 * background thread. The server reply goes to SdkHelper on the UI thread and counts as success
 * only when the code is 1. The screen registers itself with ActivityCollector for its lifetime, so
 * it can be closed by class name.
 */
package com.game.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentResponse;
import com.game.sdk.pay.PayState;
import com.game.sdk.util.ActivityCollector;
import com.game.sdk.util.SdkHelper;
import com.game.sdk.util.SdkHttpClient;

import java.util.UUID;

/**
 * 支付界面: 商品, 金额, 支付按钮
 */
public class ChargeActivity extends Activity {

    /**
     * Set by showPay before the activity starts and shared by every instance.
     */
    public static OnPaymentListener paymentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that ActivityCollector.finishActivity("ChargeActivity") can close it;
        // onDestroy removes it again.
        ActivityCollector.getInstance().addActivity(this);
        setRequestedOrientation(YTSDKManager.getOrientation());
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView product = new TextView(this);
        product.setText(intent.getStringExtra("productName"));
        TextView amount = new TextView(this);
        amount.setText(intent.getStringExtra("money") + " 元");
        Button pay = new Button(this);
        pay.setText("支付");
        pay.setOnClickListener(v -> pay());
        // The order of children matters: the amount label is the second child, which the tests
        // read at index 1.
        layout.addView(product);
        layout.addView(amount);
        layout.addView(pay);
        setContentView(layout);
    }

    private void pay() {
        PayState.isPaying = true;
        final Intent intent = getIntent();
        // Parsed on each press, so money 60 becomes 60.0; a missing or non-numeric extra throws
        // before any request is made.
        final double money = Double.parseDouble(intent.getStringExtra("money"));
        final String deviceNo = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final String packageName = getPackageName();
        new Thread(() -> {
            // Each press sends a new random UUID as the order id, so two presses make two orders.
            final PaymentResponse response = SdkHttpClient.getInstance(this).gamePay(UUID.randomUUID().toString(), money,
                    intent.getStringExtra("attach"), intent.getStringExtra("roleId"), intent.getStringExtra("callbackUrl"),
                    intent.getStringExtra("productDesc"), deviceNo, "", "", YTAppService.agentId, YTAppService.gameId,
                    packageName, SdkHttpClient.sessionId);
            runOnUiThread(() -> {
                // Only code 1 counts as success; a null response goes to onPayFailed with a null
                // message.
                if (response != null && response.code == 1) {
                    SdkHelper.onPaySuccess(response.msg, money, this);
                } else {
                    SdkHelper.onPayFailed(response == null ? null : response.msg, money, this);
                }
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
