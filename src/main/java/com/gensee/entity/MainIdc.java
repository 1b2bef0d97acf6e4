package com.gensee.entity;

import java.io.Serializable;

/**
 * The data centre the site assigns to a login.
 */
public class MainIdc implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String code;
    private String diagnoseUploadUrl;
    /** "true" when the client must ping the servers of the [IDC] list */
    private String pingRequired;
    private String pingThreshold;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDiagnoseUploadUrl() {
        return diagnoseUploadUrl;
    }

    public String getPingRequired() {
        return pingRequired;
    }

    public String getPingThreshold() {
        return pingThreshold;
    }
}
