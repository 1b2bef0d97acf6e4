package com.gensee.entity;

import java.io.Serializable;

/**
 * One server of the ping list a login returns.
 */
public class PingEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pingUrl;
    private String code;
    /** network type the server supports, written as is into the launch text */
    private Object supported;
    private String description;

    public String getPingUrl() {
        return pingUrl;
    }

    public String getCode() {
        return code;
    }

    public Object getSupported() {
        return supported;
    }

    public String getDescription() {
        return description;
    }
}
