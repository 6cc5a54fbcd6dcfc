/*
 * Game-side login callback; YTSDKManager calls exactly one of its methods per attempt, on the UI
 * thread.
 */
package com.game.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack callBack);

    void loginError(LoginErrorMsg errMsg);
}
