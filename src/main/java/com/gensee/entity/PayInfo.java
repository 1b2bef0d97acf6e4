package com.gensee.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment order the reward service answers, handed to the payment SDK as it is.
 */
public class PayInfo {

    private int code;
    private String orderId;
    private String orderInfo;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    /**
     * Reads {"code":0,"msg":"...","orderId":"...","orderInfo":"..."}. Returns null for an empty or
     * unreadable answer, or one without an order, so callers treat it like a connection error.
     */
    public static PayInfo build(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            PayInfo info = new PayInfo();
            info.code = obj.optInt("code", -1);
            info.orderId = obj.optString("orderId");
            info.orderInfo = obj.optString("orderInfo");
            if (info.code != 0 || info.orderInfo.length() == 0) {
                return null;
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "PayInfo [code=" + code + ", orderId=" + orderId + "]";
    }
}
