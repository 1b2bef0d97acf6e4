/*
 * Carries the choices of one site join as plain mutable fields, each with a getter and a setter
 * and no checks, so any value, null included, is stored as given. Unlike JoinParams, no field has
 * a start value, so every getter returns null until its setter runs.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;

import java.io.Serializable;

/**
 * Parameters of a site join: the site domain, the room (by number or by live id), the user's
 * nickname and passwords, and the service type.
 */
public class InitParam implements Serializable {
    /**
     * Fixed at 1 so saved or passed instances stay readable; changing it makes Java serialization
     * reject instances written with the old value.
     */
    private static final long serialVersionUID = 1L;

    private String domain;
    private String number;
    private String liveId;
    private String nickName;
    private String joinPwd;
    private String loginAccount;
    private String loginPwd;
    private String vodPwd;
    /**
     * An enum is serializable too, so the whole object can go through Java serialization.
     */
    private ServiceType serviceType;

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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getJoinPwd() {
        return joinPwd;
    }

    public void setJoinPwd(String joinPwd) {
        this.joinPwd = joinPwd;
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

    public String getVodPwd() {
        return vodPwd;
    }

    public void setVodPwd(String vodPwd) {
        this.vodPwd = vodPwd;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }
}
