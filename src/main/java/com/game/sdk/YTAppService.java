/*
 * Static values shared across the SDK: identifiers read from manifest metadata, plus the user set
 * by a successful login, which is null until then.
 */
package com.game.sdk;

import com.game.sdk.domain.UserInfo;

/**
 * SDK的全局信息: 清单中的元数据与当前用户
 */
public class YTAppService {
    public static String appId;
    public static String gameId;
    public static String agentId;
    public static String clientId;
    public static String clientKey;
    public static UserInfo user;
}
