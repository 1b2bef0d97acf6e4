/*
 * Holds the outcome of one request: onResp stores the status code and, only for 200, passes the
 * body to the subclass's parseResultData, whose entity getResultData then returns.
 */
package com.gensee.glive.manage.service;

import com.gensee.glive.manage.entity.BaseEntity;
import com.gensee.utils.GenseeLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;

public abstract class RespBase {

    private static final String TAG = "RespBase";
    protected BaseEntity respEntity;
    private int httpResultCode;

    public RespBase() {
    }

    public void onResp(HttpResult result) {
        this.httpResultCode = result.getResult();
        // Non-200 codes, including the negative failure codes from HttpProxy, leave respEntity
        // null.
        if (HttpURLConnection.HTTP_OK == this.httpResultCode) {
            parseResultData(result.getValue());
        }
    }

    /**
     * 解析数据
     */
    public abstract void parseResultData(String resultValue);

    /**
     * 返回结果
     */
    public Object getResultData() {
        return respEntity;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }

    public void setHttpResultCode(int httpResultCode) {
        this.httpResultCode = httpResultCode;
    }

    /**
     * True only for status 200; it says nothing about whether the body parsed into an entity.
     */
    public boolean isHttpResultOk() {
        return httpResultCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public String toString() {
        return "RespBase [httpResultCode=" + httpResultCode + "]";
    }


    protected void parseData(String resultValue, Class<?> className) {


        GenseeLog.i(TAG, "parseData resultValue = " + resultValue + " className = " + className.getSimpleName());
        try {
            Gson gson = new GsonBuilder().create();
            // className must be a BaseEntity type; otherwise the cast throws, and that or any Gson
            // error is caught and leaves respEntity null.
            respEntity = (BaseEntity) gson.fromJson(resultValue, className);
        } catch (Exception e) {
            e.printStackTrace();
            respEntity = null;

        }
    }

}
