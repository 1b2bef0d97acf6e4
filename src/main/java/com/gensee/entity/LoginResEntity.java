/*
 * Holds a login answer as read-only data: there are only getters and no constructor arguments, so
 * fields keep their Java defaults (null, 0, false) until something other than these getters fills
 * them. Values such as servicetype, role and isNeedVisitALB are kept as text, so callers compare
 * strings, not numbers or booleans.
 */
package com.gensee.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The site's answer to a login: where the room's servers are and who the user is in the room.
 * RtComp turns it into the launch text.
 */
public class LoginResEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String albServer;
    private String albBakServer;
    private String ipowner;
    private String webcastId;
    /** "0" webcast, "1" training */
    private String servicetype;
    /**
     * Ids are long and read as 0 when they were never filled.
     */
    private long userId;
    private long siteId;
    private String nickName;
    /** RoleType flags */
    private String role;
    private String webUrl;
    private String isNeedVisitALB;
    private MainIdc mainIdc;
    private String userData;
    /**
     * getPingArray returns this list itself, not a copy, so a caller that changes it changes this
     * object; it is null when unset.
     */
    private List<PingEntity> pingArray;
    private String choosePriorNetwork;
    private String bhvUploadUrl;
    private boolean aliPaySupport;

    public String getAlbServer() {
        return albServer;
    }

    public String getAlbBakServer() {
        return albBakServer;
    }

    public String getIpowner() {
        return ipowner;
    }

    public String getWebcastId() {
        return webcastId;
    }

    public String getServicetype() {
        return servicetype;
    }

    public long getUserId() {
        return userId;
    }

    public long getSiteId() {
        return siteId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRole() {
        return role;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getIsNeedVisitALB() {
        return isNeedVisitALB;
    }

    public MainIdc getMainIdc() {
        return mainIdc;
    }

    public String getUserData() {
        return userData;
    }

    public List<PingEntity> getPingArray() {
        return pingArray;
    }

    public String getChoosePriorNetwork() {
        return choosePriorNetwork;
    }

    public String getBhvUploadUrl() {
        return bhvUploadUrl;
    }

    public boolean isAliPaySupport() {
        return aliPaySupport;
    }
}
