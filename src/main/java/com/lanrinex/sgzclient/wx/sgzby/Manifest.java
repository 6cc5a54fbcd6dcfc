/*
 * Defines the JPush message permission name as a string constant.
 */
package com.lanrinex.sgzclient.wx.sgzby;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lanrinex.sgzclient.wx.sgzby.permission.JPUSH_MESSAGE";
    }
}
