package com.gensee.ui.sitemanage.entity;

/**
 * Login reply: appUID is the session token sent with every later request.
 */
public class UserEntity extends BaseEntity {
    private String appUID;
    private String userName;

    public String getAppUID() {
        return appUID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
