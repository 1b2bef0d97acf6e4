/*
 * Entity for one live item returned by the HTTP list, extending ItemEntity with creation and start
 * times, a join URL, an organizer token, a numeric status and a subject. Every string getter
 * except getCreatedTime passes its field through GenseeUtils.checkStr.
 */
package com.gensee.ui.sitemanage.entity;

import com.gensee.util.GenseeUtils;

/**
 * http获取Live 列表实体类
 */
public class Live extends ItemEntity {
    private String createdTime;

    private String attendeeJoinUrl;
    private String organizerToken;
    private String startTime;
    /**
     * Plain int with no named values in this class; it stays 0 until setStatus is called.
     */
    private int status;
    private String subject;

    /**
     * Returns the raw field, so it is null when no value was ever set.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getAttendeeJoinUrl() {
        return GenseeUtils.checkStr(attendeeJoinUrl);
    }

    public void setAttendeeJoinUrl(String attendeeJoinUrl) {
        this.attendeeJoinUrl = attendeeJoinUrl;
    }

    public String getOrganizerToken() {
        return GenseeUtils.checkStr(organizerToken);
    }

    public void setOrganizerToken(String organizerToken) {
        this.organizerToken = organizerToken;
    }

    public String getStartTime() {
        return GenseeUtils.checkStr(startTime);
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubject() {
        return GenseeUtils.checkStr(subject);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
