/*
 * One VOD list row, equal to another when their ids match (from ItemEntity). Subject and password
 * pass through GenseeUtils.checkStr, while startTime and attendeeJoinUrl return the raw field,
 * which may be null.
 */
package com.gensee.ui.sitemanage.entity;

import com.gensee.util.GenseeUtils;

/**
 * A recording of the site's VOD list.
 */
public class Vod extends ItemEntity {
    private String subject;
    private String password;
    private String startTime;
    private String attendeeJoinUrl;

    public String getSubject() {
        return GenseeUtils.checkStr(subject);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPassword() {
        return GenseeUtils.checkStr(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getAttendeeJoinUrl() {
        return attendeeJoinUrl;
    }
}
