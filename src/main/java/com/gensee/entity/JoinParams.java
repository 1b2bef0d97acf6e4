package com.gensee.entity;

import java.io.Serializable;

/**
 * What the user asked to join. joinType 0 joins by room number (first pass, the site answers
 * which step comes next), 1 by live id (the site logs in at once). pubMode 0 watches; 1, 2 and 3
 * publish (horizontal video, vertical video, video + doc). Text fields start empty, never null.
 */
public class JoinParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domain = "";
    private String number = "";
    private String liveId = "";
    private String name = "";
    private String pwd = "";
    private String loginAccount = "";
    private String loginPwd = "";
    private int joinType = 0;
    private int appServiceType = 0;
    private int pubMode = 0;
    private boolean needWatchWord;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public int getAppServiceType() {
        return appServiceType;
    }

    public void setAppServiceType(int appServiceType) {
        this.appServiceType = appServiceType;
    }

    public int getPubMode() {
        return pubMode;
    }

    public void setPubMode(int pubMode) {
        this.pubMode = pubMode;
    }

    public void setNeedWatchWord(boolean needWatchWord) {
        this.needWatchWord = needWatchWord;
    }
}
