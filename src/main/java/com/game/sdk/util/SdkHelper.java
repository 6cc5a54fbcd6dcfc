/*
 * Static helpers for the payment SDK: they read app meta-data and a packaged channel into the
 * shared static fields of YTAppService, sign strings with the loaded client key, turn a raw
 * payment reply into a success or failure callback, and end a charge flow. loadMetaData has to run
 * before makeSign, because the signature folds in YTAppService.clientKey, which loadMetaData sets.
 * The two pay-result helpers clear PayState.isPaying, report through
 * ChargeActivity.paymentListener, and then finish both the calling activity and "ChargeActivity"
 * through ActivityCollector.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.game.sdk.ChannelReader;
import com.game.sdk.YTAppService;
import com.game.sdk.callback.PayCallback;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.PaymentResponse;
import com.game.sdk.pay.PayState;
import com.game.sdk.ui.ChargeActivity;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：这个工具类提供了一些API
 *
 */
public class SdkHelper {

    /**
     * 获取useragent
     *
     * @param context
     * @return
     */
    public static String getUserAgent(Context context) {
        // A WebView is created here only to read the default user-agent string from its settings;
        // the view is never attached or shown.
        WebView webView = new WebView(context);
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        Logger.msg(ua);
        return ua;
    }


    public static String makeSign(String s) {
        // Applies MD5 twice: first to s with a fixed suffix appended, then to that digest followed
        // by YTAppService.clientKey. If loadMetaData has not run, clientKey is null and string
        // concatenation adds the text "null" instead.
        return Md5Util.md5(Md5Util.md5(s + "float") + YTAppService.clientKey);
    }

    /**
     * 解析支付回馈结果
     *
     * @param actionCode
     * @param result
     * @param callback
     */
    public static void parseResponse(int actionCode, String result,
                                     PayCallback callback) {

        // Any open SessionManager session is closed before the reply is examined, on every path. A
        // failure to close is only printed and does not stop the callback from running.
        if (SessionManager.isActive()) {
            try {
                SessionManager.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // A null or empty reply gives onFailure(null), so callbacks must accept a null response.
        if (StringUtils.isEmpty(result)) {
            callback.onFailure(null);
        } else {
            try {
                JSONObject object = new JSONObject(result);

                PaymentResponse response = new PaymentResponse();
                response.parseJson(object);
                // Success means the code parsed from the reply equals the code the caller
                // expected. For example, actionCode 1 with a parsed code 0 goes to onFailure with
                // the parsed response, so the callback can still show its msg.
                if (response.code == actionCode) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }

            } catch (JSONException e) {
                // Malformed JSON is handled like an empty reply: onFailure receives null rather
                // than a partly parsed response.
                e.printStackTrace();
                callback.onFailure(null);
            }

        }
    }

    /**
     * 提示信息
     *
     * @param context
     * @param defaultMsg
     * @param response
     */
    public static void showToast(Context context, String defaultMsg,
                                 PaymentResponse response) {

        // The server message is shown only when a response exists and its msg is non-null and
        // non-empty. Otherwise defaultMsg is shown, which covers the null response that
        // parseResponse passes on failure.
        if (response != null && response.msg != null && !response.msg.equals("")) {
            Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, defaultMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 支付失败
     */
    public static void onPayFailed(String msg, double money, Activity context) {
        // The paying flag is cleared before the listener runs, so it is reset even if the listener
        // call throws.
        PayState.isPaying = false;
        PaymentErrorMsg error = new PaymentErrorMsg();
        // Failures are reported with code -1, with a fallback message when msg is null or empty,
        // and with the amount that was attempted.
        error.code = -1;
        error.msg = StringUtils.isEmpty(msg) ? "请求下单失败了" : msg;
        error.money = money;
        ChargeActivity.paymentListener.paymentError(error);
        // The given activity is finished first, and then ActivityCollector is asked to finish
        // "ChargeActivity" as well.
        context.finish();
        ActivityCollector.getInstance().finishActivity("ChargeActivity");
    }

    /**
     * 支付成功
     */
    public static void onPaySuccess(String msg, double money, Activity context) {
        PayState.isPaying = false;
        PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
        // Works like onPayFailed but reports through paymentSuccess with the message and amount;
        // no code is set.
        callbackInfo.msg = StringUtils.isEmpty(msg) ? "请求下单失败了" : msg;
        callbackInfo.money = money;
        ChargeActivity.paymentListener.paymentSuccess(callbackInfo);
        context.finish();
        ActivityCollector.getInstance().finishActivity("ChargeActivity");
    }

    /**
     * 判断是否安装微信
     *
     * @param context
     * @return
     */
    public static boolean isWeChatInstalled(Context context) {
        // Scans every installed package (flags 0) for an exact match on the fixed package name. A
        // null list counts as not installed.
        List<PackageInfo> packInfo = context.getPackageManager().getInstalledPackages(0);
        if (packInfo != null) {
            for (int i = 0; i < packInfo.size(); i++)
                if (packInfo.get(i).packageName.equals("com.tencent.mm"))
                    return true;
            return false;
        } else
            return false;

    }

    /**
     * 解析签名等用于验证的基础信息
     */
    public static void loadMetaData(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        Bundle metaData = null;
        try {
            //从包内META-INF读取渠道，作为agentId
            String sdk_channel = ChannelReader.readChannel(ctx, "META-INF/gamechannel");
            // If the first META-INF entry yields nothing, a second entry name is tried. If both
            // are empty, the HS_AGENT meta-data value set below is kept.
            if (StringUtils.isEmpty(sdk_channel)) {
            	sdk_channel = ChannelReader.readChannel(ctx, "META-INF/huosdk");
            }
            Log.e("channel:=======================", "" + sdk_channel);
            // GET_META_DATA is needed for appInfo.metaData to be filled; without it the bundle is
            // null and no YTAppService field is set.
            ApplicationInfo appInfo = manager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
            if (null != metaData) {
                // Bundle.getInt returns 0 for a missing key, so an absent HS_APPID or HS_GAMEID is
                // stored as the string "-1" rather than "0". HS_CLIENTID gets no such mapping, so
                // a missing one becomes "0".
                YTAppService.appId = (metaData.getInt("HS_APPID") == 0 ? -1 : metaData.getInt("HS_APPID")) + "";
                YTAppService.gameId = (metaData.getInt("HS_GAMEID") == 0 ? -1 : metaData.getInt("HS_GAMEID")) + "";
                // getString returns null for a missing or non-string key, so agentId and clientKey
                // may end up null.
                YTAppService.agentId = metaData.getString("HS_AGENT");

                YTAppService.clientId = metaData.getInt("HS_CLIENTID") + "";
                YTAppService.clientKey = metaData.getString("HS_CLIENTKEY");

                //如果有渠道信息,就使用渠道信息
                if(null !=sdk_channel && !"".equals(sdk_channel)){
                    YTAppService.agentId = sdk_channel;
                }

                Logger.msg("GAMESDK_____>appid：" + YTAppService.appId + "    gameid:" + YTAppService.gameId);
                Logger.msg("agentid:" + YTAppService.agentId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be resolved, the exception is only printed and YTAppService
            // keeps whatever values it already held.
            e.printStackTrace();
        }

    }
}
