/*
 * Detail form of Live that adds client, user and panelist tokens; getNormalUserToken returns its
 * field as stored, while the other two token getters go through GenseeUtils.checkStr.
 */
package com.gensee.ui.sitemanage.entity;

import com.gensee.util.GenseeUtils;

/**
 * http获取Live 详情实体类
 */
public class LiveDetails extends Live {

    private String normalClientToken;
    private String normalUserToken;
    private String panelistToken;

    public String getNormalClientToken() {
        return GenseeUtils.checkStr(normalClientToken);
    }

    public void setNormalClientToken(String normalClientToken) {
        this.normalClientToken = normalClientToken;
    }

    /**
     * Can return null, since no checkStr call is applied here.
     */
    public String getNormalUserToken() {
        return normalUserToken;
    }

    public void setNormalUserToken(String normalUserToken) {
        this.normalUserToken = normalUserToken;
    }

    public String getPanelistToken() {
        return GenseeUtils.checkStr(panelistToken);
    }

    public void setPanelistToken(String panelistToken) {
        this.panelistToken = panelistToken;
    }

}
