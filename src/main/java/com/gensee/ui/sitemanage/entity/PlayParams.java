/*
 * Serializable bundle of what is needed to start playback of a live or on-demand session: a play
 * type, site domain and account, nickname, course password, service type, user id, and either a
 * number or a liveId chosen by joinType. The class only stores values; nothing in it checks that
 * play_type matches one of the type constants or that the field selected by joinType is set.
 */
package com.gensee.ui.sitemanage.entity;

import java.io.Serializable;

/**
 * 点播直播播放实体类  
 */
public class PlayParams implements Serializable{

	/**
	 * String type constants; neither the play_type nor the service_type setter restricts values to
	 * them.
	 */
	public static final String LIVE_TYPE = "live";
	public static final String VOD_TYPE = "vod";
	public static final String TRAINING_TYPE = "training";
	public static final String WEBCAST_TYPE = "webcast";
	private static final long serialVersionUID = 1L;
	private String play_type;
    private String domain;
    private String number;
    private String site_account;
    private String site_password;
    private String nickname;
    private String course_password;
    private String service_type;
    /**
     * Stays 0 until setUserid is called.
     */
    private long userid;
    
    /**
     * joinType defaults to JOIN_NUMBER_TYPE, so an instance built without setJoinType is treated
     * as joining by number rather than liveId.
     */
    public static final int JOIN_NUMBER_TYPE = 0;
    public static final int JOIN_LIVEID_TYPE = 1;
    //用户携带number进入，还是携带liveId
    private int joinType = JOIN_NUMBER_TYPE;
    private String liveId;
    
    
	public String getPlay_type() {
		return play_type;
	}
	public void setPlay_type(String play_type) {
		this.play_type = play_type;
	}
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
	public String getSite_account() {
		return site_account;
	}
	public void setSite_account(String site_account) {
		this.site_account = site_account;
	}
	public String getSite_password() {
		return site_password;
	}
	public void setSite_password(String site_password) {
		this.site_password = site_password;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getCourse_password() {
		return course_password;
	}
	public void setCourse_password(String course_password) {
		this.course_password = course_password;
	}
	public String getService_type() {
		return service_type;
	}
	public void setService_type(String service_type) {
		this.service_type = service_type;
	}
	
	public long getUserid() {
		return userid;
	}
	
	public void setUserid(long userid){
		this.userid = userid;
	}
	
	public int getJoinType() {
		return joinType;
	}
	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}
	public String getLiveId() {
		return liveId;
	}
	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}
	@Override
	public String toString() {
		// Puts joinType and liveId first, then the remaining fields in declaration order,
		// including both passwords.
		return "PlayParams [joinType=" + joinType + ", liveId=" + liveId + ", play_type=" + play_type + ", domain="
				+ domain + ", number=" + number + ", site_account=" + site_account + ", site_password=" + site_password
				+ ", nickname=" + nickname + ", course_password=" + course_password + ", service_type=" + service_type
				+ ", userid=" + userid + "]";
	}
    
    
}
