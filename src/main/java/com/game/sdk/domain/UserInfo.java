/*
 * Name and member id of the logged-in user, set by YTSDKManager after a successful login.
 */
package com.game.sdk.domain;

/**
 * 当前用户
 */
public class UserInfo {
    public String name;
    public String id;
}
