package com.gensee.entity;

/**
 * The site's answer to the access step of a number join. Flags are "1" when set.
 */
public class AccessResEntity {
    private String subject;
    private String webcastId;
    /** "1": the room asks for a watchword */
    private String watchword;
    /** "1": the room asks for a login account and password */
    private String loginTag;

    public String getSubject() {
        return subject;
    }

    public String getWebcastId() {
        return webcastId;
    }

    public String getWatchword() {
        return watchword;
    }

    public String getLoginTag() {
        return loginTag;
    }
}
