/*
 * Entry point the game uses for the SDK: a lazily created singleton that loads manifest metadata
 * when it is built, shows a login dialog, starts the payment screen and adds a text button to the
 * activity's window. The login dialog hands the typed account and password to a background thread.
 * That thread stores the user in YTAppService and posts the server reply to the listener on the UI
 * thread. Payment passes its arguments to ChargeActivity as intent extras and its listener through
 * a static field. recycle removes the button and drops the singleton, so the next getInstance
 * loads metadata again.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.SdkHelper;
import com.game.sdk.util.SdkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口: 登录, 支付, 悬浮按钮
 */
public class YTSDKManager {

    /**
     * Created by the first getInstance call and cleared by recycle.
     */
    private static YTSDKManager instance;
    /**
     * Static so ChargeActivity can read the orientation through getOrientation without an
     * instance; it defaults to 1, portrait.
     */
    private static int isPortrait = 1;

    /**
     * The context from the first getInstance call; later calls with other contexts do not replace
     * it.
     */
    private final Context mContext;
    /**
     * Non-null exactly while the button is attached, so show and remove can each be called more
     * than once.
     */
    private TextView mFloatView;

    private YTSDKManager(Context context) {
        mContext = context;
        SdkHelper.loadMetaData(context);
    }

    /**
     * The first caller's context is kept: getInstance(a) followed by getInstance(b) returns the
     * manager bound to a both times.
     */
    public static YTSDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new YTSDKManager(context);
        }
        return instance;
    }

    /**
     * @param portrait 1 竖屏, 其他 横屏
     */
    public void setIsPortrait(int portrait) {
        isPortrait = portrait;
        // With a context that is not an Activity, only the stored value changes, and it takes
        // effect when ChargeActivity next reads getOrientation.
        if (mContext instanceof Activity) {
            ((Activity) mContext).setRequestedOrientation(getOrientation());
        }
    }

    public static int getOrientation() {
        // Any value other than 1, such as 0 or 2, selects landscape.
        return isPortrait == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public void showFloatView() {
        // Keeps a second button from being added while one is already attached.
        if (mFloatView != null) {
            return;
        }
        // Requires the context given to getInstance to be an Activity; otherwise this cast throws
        // ClassCastException.
        Activity activity = (Activity) mContext;
        mFloatView = new TextView(activity);
        mFloatView.setText("账号");
        mFloatView.setTextColor(Color.WHITE);
        mFloatView.setBackgroundColor(0xFFD84315);
        // Padding in pixels: 24 on the left and right, 16 on the top and bottom.
        mFloatView.setPadding(24, 16, 24, 16);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mFloatView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void removeFloatView() {
        if (mFloatView != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            // Reset so a later showFloatView builds and attaches a new button.
            mFloatView = null;
        }
    }

    public void recycle() {
        removeFloatView();
        // Clearing the singleton makes the next getInstance build a new manager and load metadata
        // again.
        instance = null;
    }

    /**
     * 登录对话框: 账号与密码, 确定后向服务器登录
     */
    public void showLogin(final Activity activity, boolean cancelable, final OnLoginListener listener) {
        final EditText account = new EditText(activity);
        final EditText password = new EditText(activity);
        account.setHint("账号");
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(account);
        layout.addView(password);
        // The positive button moves the network call off the UI thread; the dialog does no
        // validation, so empty fields are sent as empty strings.
        new AlertDialog.Builder(activity).setTitle("登录").setView(layout).setCancelable(cancelable)
                .setPositiveButton("登录", (dialog, which) -> new Thread(() ->
                        login(activity, account.getText().toString(), password.getText().toString(), listener)).start())
                .show();
    }

    /**
     * Runs on the background thread started by showLogin and reports to the listener only through
     * the activity's UI thread.
     */
    private void login(Activity activity, String name, String password, final OnLoginListener listener) {
        // Starts empty, so a null reply and a parse failure both fall through to the error branch
        // with code -1 and an empty message.
        JSONObject result = new JSONObject();
        try {
            // The request body is a JSON object with the account under a and the password under b.
            String json = new JSONObject().put("a", name).put("b", password).toString();
            String answer = SdkHttpClient.unzip(SdkHttpClient.getInstance(activity)
                    .request("http://www.paysdk.example/sdk/login.php", json, true, true));
            if (answer != null) {
                // A reply that is not JSON throws JSONException here, which leaves result empty.
                result = new JSONObject(answer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only code 1 counts as success; a reply with code 0, or with no code (read as -1), goes
        // to loginError.
        if (result.optInt("code", -1) == 1) {
            UserInfo user = new UserInfo();
            user.name = name;
            user.id = result.optString("mem_id");
            // Stored globally before the callback, so the game can read YTAppService.user inside
            // loginSuccess.
            YTAppService.user = user;
            final LogincallBack callBack = new LogincallBack();
            callBack.mem_id = user.id;
            // The callback carries only the member id taken from mem_id; a missing mem_id gives an
            // empty string.
            activity.runOnUiThread(() -> listener.loginSuccess(callBack));
        } else {
            final LoginErrorMsg error = new LoginErrorMsg();
            // Passes the server's code through, such as 0 for a refused login, or -1 when no code
            // was read.
            error.code = result.optInt("code", -1);
            error.msg = result.optString("msg");
            activity.runOnUiThread(() -> listener.loginError(error));
        }
    }

    /**
     * 打开支付界面
     */
    public void showPay(Activity activity, String roleId, String money, String serverId, String productName,
                        String productDesc, String callbackUrl, String attach, OnPaymentListener listener) {
        // Static hand-off: the listener must be set before the activity starts, and a second
        // showPay replaces the listener of any earlier one.
        ChargeActivity.paymentListener = listener;
        // Extra keys must match the names ChargeActivity reads; money stays a string and is parsed
        // there when the pay button is pressed.
        activity.startActivity(new Intent(activity, ChargeActivity.class)
                .putExtra("roleId", roleId).putExtra("money", money).putExtra("serverId", serverId)
                .putExtra("productName", productName).putExtra("productDesc", productDesc)
                .putExtra("callbackUrl", callbackUrl).putExtra("attach", attach));
    }
}
