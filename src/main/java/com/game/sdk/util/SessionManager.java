/*
 * A session counts as active while SdkHttpClient.sessionId is non-null; close sets it to null.
 */
package com.game.sdk.util;

/**
 * SDK的HTTP会话, 即 SdkHttpClient.sessionId
 */
public class SessionManager {

    public static boolean isActive() {
        return SdkHttpClient.sessionId != null;
    }

    public static void close() {
        SdkHttpClient.sessionId = null;
    }
}
