package com.gensee.service;

/**
 * Outcome of one HttpProxy request: the HTTP status, or a negative client-side code (-1000 other
 * error, -1001 timeout, -1002 no answer), and the body of a 200 answer.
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
