package com.gensee.ui.sitemanage.entity;

import java.io.Serializable;

/**
 * Common part of every /appapi reply: a result code (0 = ok) and a message.
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isOk() {
        return result == 0;
    }
}
