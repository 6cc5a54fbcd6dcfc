/*
 * Adapts a third-party game SDK to the ServiceProvider contract. initialize sets portrait mode and
 * ties the SDK float view to the activity's resume and stop events. login opens the SDK login
 * dialog, caches the member id and tells the game with message 1001; logout clears it and sends
 * 1002. recharge builds a slash-separated order string and opens the SDK payment screen. The
 * cached user id and the role id stored by userEnterGame are shared across calls, so userEnterGame
 * must run before recharge for the payer role to be set.
 */
package com.lanrinex.sgzclient.sp.MWX;

import android.app.Activity;
import android.util.Log;

import com.game.sdk.YTSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.lanrinex.sgzclient.MainActivity;
import com.lanrinex.sgzclient.sp.core.ServiceProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * MWX服务提供商
 */
public class MWXServiceProvider  extends ServiceProvider {

    private static final String TAG = "MWXServiceProvider";
    
    public final String PAY_URL = "http://pay.game.example/pay/and/wx/pay.php";

    /**
     * Member id from the SDK login callback. It is null before any login and "" after logout, and
     * both values make login show the SDK dialog again.
     */
    private String mUserId;
    /**
     * Role id stored by userEnterGame and passed to the SDK as the payer role in recharge; it
     * stays null until then.
     */
    private String mRoleId;

    /**
     * 发送游戏登出消息
     */
    private void sendLogout()
    {
        ServiceProvider.sendGameMessage(this, 1002, null);
    }

    /**
     * 发送游戏登录消息，登录成功
     */
    private void sendLogin()
    {
        ServiceProvider.sendGameMessage(this, 1001, mUserId);

        UpdateNetInfo(); // 更新网络信息
    }
    
    @Override
    public void initialize(String parameter, Activity activity)
    {
        Log.d(TAG, "活动初始化");
        super.initialize(parameter, activity);
        
        YTSDKManager sdk = YTSDKManager.getInstance(mActivity);

        //设置为竖屏游戏
        sdk.setIsPortrait(1);
        
        // Both handlers are registered on MainActivity.singleton, so the float view reappears on
        // each resume and is removed on each stop.
        MainActivity.singleton.registerResumeHandler(new Runnable() {
            @Override
            public void run() {
                YTSDKManager.getInstance(mActivity).showFloatView();
            }
        });
        
        MainActivity.singleton.registerStopHandler(new Runnable() {
            @Override
            public void run() {
                YTSDKManager.getInstance(mActivity).removeFloatView();
            }
        });
    }
    
    @Override
    public void uninitialize()
    {
        YTSDKManager sdk = YTSDKManager.getInstance(mActivity);
        sdk.recycle();
    }

    @Override
    public void login()
    {
        Log.d(TAG, "玩家开始登陆");

        // A cached id skips the SDK dialog, so a second login call after a successful one only
        // sends the login message again.
        if (mUserId == null || mUserId.isEmpty()) {
            YTSDKManager sdk = YTSDKManager.getInstance(mActivity);
            //showLogin登录接口
            sdk.showLogin(this.mActivity, true, new OnLoginListener() {
                //登录回调接口
                @Override
                public void loginSuccess(LogincallBack callBack) {
                    // The id is stored before sendLogin because sendLogin sends mUserId as the
                    // message payload.
                    mUserId = callBack.mem_id;
                    sendLogin();
                    // 显示悬浮按钮
                    YTSDKManager sdk = YTSDKManager.getInstance(mActivity);
                    sdk.showFloatView();
                }

                //登录回调接口
                @Override
                public void loginError(LoginErrorMsg errMsg) {
                    Log.d(TAG, "code:" + errMsg.code + ", msg:" + errMsg.msg);
                }

            });
        } else {
            sendLogin();
        }
    }

    @Override
    public void logout()
    {
        // Uses an empty string rather than null; login's check treats both as logged out.
        mUserId = "";
        sendLogout();
    }

    @Override
    public void recharge(int serverId, int price, int amount, String productId, String productName, String server, String userId, String roleId)
    {
    	String uuid = genUUID();
        String userData;

        try {
            // Order data is server/name/user/amount/uuid, for example serverId 3, user u1 and
            // amount 60 give "3/<encoded name>/u1/60/<uuid>".
            userData = serverId + "/" + URLEncoder.encode(productName, "UTF-8") + "/" + mUserId + "/" + amount + "/" + uuid;
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the name field is left empty, so the string still has five
            // slash-separated fields.
            userData = serverId + "/" + "" + "/" + mUserId + "/" + amount + "/" + uuid;
        }

        // The app name is looked up by resource name at runtime and passed as the product title,
        // with a fixed currency label.
        int strId = mActivity.getResources().getIdentifier("app_name", "string", mActivity.getPackageName());
        String strAppName = mActivity.getString(strId);

        YTSDKManager sdk = YTSDKManager.getInstance(mActivity);
        // The userId and roleId arguments are not used here; the cached mUserId and mRoleId fields
        // are used instead.
        sdk.showPay(this.mActivity, mRoleId, price + "",
                serverId + "", strAppName, "元宝",
                PAY_URL, userData, new OnPaymentListener() {
                    @Override
                    public void paymentSuccess(PaymentCallbackInfo result) {
                    }

                    @Override
                    public void paymentError(PaymentErrorMsg errMsg) {
                    }
                }
        );
    }

    @Override
    public void showUserCenter()
    {
    }

    @Override
    public void showGameBBS()
    {
    }

    @Override
    public void charLevelUp(String server, String userId, int level)
    {
    }

    @Override
    public void userEnterGame(int result, String server, String roleId, int level) {
        mRoleId = roleId;
    }
}
