/*
 * Parsed server reply: parseJson and parsePayJson fill code and msg, while parseGoldJson fills
 * code and gold and leaves msg unchanged.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

/**
 * 服务器的回馈
 */
public class PaymentResponse {
    public int code;
    public String msg;
    public int gold;

    public void parseJson(JSONObject json) {
        code = json.optInt("code");
        msg = json.optString("msg");
    }

    public void parsePayJson(JSONObject json) {
        parseJson(json);
    }

    public void parseGoldJson(JSONObject json) {
        code = json.optInt("code");
        gold = json.optInt("gold");
    }
}
