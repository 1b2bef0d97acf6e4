package com.gensee.ui.sitemanage.service;

/**
 * Outcome of one HttpProxy request: the HTTP code (or -1000/-1001/-1002 for a failure before an
 * answer) and, for 200, the body.
 */
public class HttpResult {
    private int result;
    private String value;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "HttpResult [result=" + result + ", value=" + value + "]";
    }
}
