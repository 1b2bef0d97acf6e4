/*
 * Turns an HttpResult into response state: the HTTP code, and for a 200 reply the JSON "result"
 * field, handing successful bodies to a subclass parser.
 */
package com.gensee.service;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RespBase {
    
    public static final String RESP_VALUE_SUCCESS = "success";
    public static final String RESP_VALUE_FAIL = "fail";
    
    private int httpResultCode;
    private String valueResult;

    public void onResp(HttpResult httpResult) {
        this.httpResultCode = httpResult.getResult();

        // Only a 200 reply is parsed; for other codes valueResult stays unset, so
        // isValueResultSuccess returns false.
        if (httpResultCode == HttpStatus.SC_OK) {
            try {
                JSONObject jsonRoot = new JSONObject(httpResult.getValue());
                
                // A missing "result" key or malformed JSON throws JSONException and skips
                // parseResultData; the subclass receives the whole body, not only its data field.
                valueResult = jsonRoot.getString("result");
                if (RESP_VALUE_SUCCESS.equals(valueResult)) {
                    parseResultData(httpResult.getValue());
                }
                
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * @description 协议返回结果data字段解析
     *
     * @param jsonStringResultData
     */
    public abstract void parseResultData(String jsonStringResultData);

    /**
     * @description http协议交互返回码
     * 
     * <br>-1000：其他异常
     * <br>-1001：连接超时
     * <br>-1002：网络异常
     * <br>200：    交互成功
     * 
     * @return the httpResultCode
     */
    public int getHttpResultCode() {
        return httpResultCode;
    }
    
    /**
     * @description 返回协议字段result是否为success
     *
     * @return
     */
    public boolean isValueResultSuccess() {
        // Putting the constant first keeps this false, rather than throwing, when valueResult is
        // null.
        return RESP_VALUE_SUCCESS.equals(valueResult);
    }

    /**
     * @description 设置http返回值
     *
     * @param httpResultCode
     */
    public void setHttpResultCode(int httpResultCode) {
        this.httpResultCode = httpResultCode;
    }

    @Override
    public String toString() {
        return "RespBase [httpResultCode=" + httpResultCode + "]";
    }
}
