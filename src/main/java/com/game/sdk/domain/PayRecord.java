/*
 * Collects payment record fields in a map sorted by field name. It builds the text to sign from
 * every field except sign, and exports all fields, sign included, as JSON.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 支付记录, 按字段名排序后签名
 */
public class PayRecord {

    /**
     * TreeMap keeps keys in ascending order, which fixes the order used by signContent; setting a
     * field twice keeps only the last value.
     */
    private final Map<String, String> fields = new TreeMap<String, String>();

    public void setTransactionId(String v) { fields.put("transactionId", v); }
    public void setType(String v) { fields.put("type", v); }
    public void setUserName(String v) { fields.put("userName", v); }
    public void setUserId(String v) { fields.put("userId", v); }
    public void setItemMoney(String v) { fields.put("itemMoney", v); }
    public void setTotalFee(String v) { fields.put("totalFee", v); }
    public void setImgParams(String v) { fields.put("imgParams", v); }
    public void setOrderNo(String v) { fields.put("orderNo", v); }
    public void setSource(String v) { fields.put("source", v); }
    public void setClientId(String v) { fields.put("clientId", v); }
    public void setTimeSign(String v) { fields.put("timeSign", v); }
    public void setSign(String v) { fields.put("sign", v); }

    /**
     * 除签名外的字段, 按名称排序: name=value&name=value
     */
    public String signContent() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                // No leading ampersand: clientId=3 and type=1 give clientId=3&type=1. A null value
                // is appended as the text null.
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    public JSONObject toJson() {
        return new JSONObject(fields);
    }
}
