package com.gensee.entity;

import com.gensee.service.ReqBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the site at domain which room number belongs to a webcast conference id (the id in a
 * scanned join link).
 */
public class ReqWebcastInteract extends ReqBase {
    private String configId;
    private String domain;
    private String type;

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getMethodName() {
        return "http://" + domain + "/webcast/api/interact";
    }

    @Override
    public String getReqParams() {
        try {
            return "?confId=" + URLEncoder.encode(configId, "utf-8") + "&type=" + type;
        } catch (UnsupportedEncodingException e) {
            return "?confId=" + configId + "&type=" + type;
        }
    }
}
