/*
 * Base class for the game's service providers. Subclasses implement login, payment and related
 * calls, while this class holds the activity and forwards game messages to a listener that the
 * game sets.
 */
package com.lanrinex.sgzclient.sp.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.UUID;

/**
 * 服务提供商基类
 */
public abstract class ServiceProvider {

    /**
     * 游戏消息的接收者, 由游戏设置
     */
    public interface GameMessageListener {
        void onGameMessage(int msgId, String data);
    }

    public GameMessageListener gameMessageListener;

    protected Activity mActivity;

    /**
     * Must run before UpdateNetInfo, which gets the system service from this activity.
     */
    public void initialize(String parameter, Activity activity) {
        mActivity = activity;
    }

    public abstract void uninitialize();

    public abstract void login();

    public abstract void logout();

    public abstract void recharge(int serverId, int price, int amount, String productId, String productName, String server, String userId, String roleId);

    public abstract void showUserCenter();

    public abstract void showGameBBS();

    public abstract void charLevelUp(String server, String userId, int level);

    public abstract void userEnterGame(int result, String server, String roleId, int level);

    /**
     * 发送游戏消息
     */
    public static void sendGameMessage(ServiceProvider sp, int msgId, String data) {
        Log.d("ServiceProvider", "game message " + msgId + ": " + data);
        // With no listener set, the message is only logged and then dropped.
        if (sp.gameMessageListener != null) {
            sp.gameMessageListener.onGameMessage(msgId, data);
        }
    }

    /**
     * 更新网络信息: 当前网络类型, 无网络时为空
     */
    public void UpdateNetInfo() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Message id 1003 carries the active network's type name, or an empty string when there is
        // no network.
        sendGameMessage(this, 1003, info == null ? "" : info.getTypeName());
    }

    public static String genUUID() {
        return UUID.randomUUID().toString();
    }
}
