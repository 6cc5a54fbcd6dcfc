/*
 * MD5 signatures with the key appended; timeSign puts the time first, so action pay and time 42
 * give 42_ followed by the md5 of pay42 plus the key.
 */
package com.game.sdk.util;

/**
 * 签名工具
 */
public class SignUtil {

    public static int source = 1;

    public static String sign(String content, String key) {
        return Md5Util.md5(content + key);
    }

    public static String timeSign(String action, long time, String key) {
        return time + "_" + Md5Util.md5(action + time + key);
    }
}
