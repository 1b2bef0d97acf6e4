/*
 * Holds the outcome of one request: the HTTP-level result code and, only for code 200, an entity
 * that the subclass's parseResultData builds from the body. onResp must run before the getters
 * mean anything. getResultData stays null for non-200 codes or failed parsing. parseData is the
 * shared Gson path from JSON text to a given entity class.
 */
package com.gensee.ui.sitemanage.service;

import com.gensee.ui.sitemanage.entity.BaseEntity;
import com.gensee.utils.GenseeLog;
import com.google.gson.GsonBuilder;
import com.gensee.service.HttpResult;

public abstract class RespBase {

    private static final String TAG = "RespBase";
    private int httpResultCode;
    protected BaseEntity respEntity;

    public RespBase() {
    }

    public void onResp(HttpResult httpResult) {
        httpResultCode = httpResult.getResult();
        if (httpResultCode == 200) {
            parseResultData(httpResult.getValue());
        }
    }

    public abstract void parseResultData(String resultValue);

    public Object getResultData() {
        return respEntity;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }

    public void setHttpResultCode(int httpResultCode) {
        this.httpResultCode = httpResultCode;
    }

    public boolean isHttpResultOk() {
        return httpResultCode == 200;
    }

    @Override
    public String toString() {
        return "RespBase [httpResultCode=" + httpResultCode + "]";
    }

    protected void parseData(String resultValue, Class<?> classE) {
        GenseeLog.i(TAG, "parseData resultValue = " + resultValue + " className = " + classE.getSimpleName());
        try {
            // A class that is not a BaseEntity fails the cast and, like malformed JSON, leaves
            // respEntity null.
            respEntity = (BaseEntity) new GsonBuilder().create().fromJson(resultValue, classE);
        } catch (Exception e) {
            e.printStackTrace();
            respEntity = null;
        }
    }
}
