/*
 * HTTP response entity for the interactive webcast call, holding a result string and a returned
 * number.
 */
package com.gensee.ui.sitemanage.entity;

/**
 * 互动直播间接口，Http返回实体
 *
 */
public class RespWebcastInteract extends BaseEntity {
    private String number;
    private String result;

    /**
     * Exact match on two spellings only: "Success" or a null result yields false.
     */
    public boolean isValueResultSuccess() {
        return "SUCCESS".equals(result) || "success".equals(result);
    }

    public String getNumber() {
        return number;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
