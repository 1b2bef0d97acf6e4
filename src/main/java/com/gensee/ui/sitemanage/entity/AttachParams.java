/*
 * Serializable holder of the parameters for connecting to a live room: a status code, the site
 * domain, and the site user name and password, with plain getters and setters and a toString that
 * prints all four fields.
 */
package com.gensee.ui.sitemanage.entity;

import java.io.Serializable;

/**
 * 连接点直播间参数
 */
public class AttachParams implements Serializable{
	/**
	 * 首次连接
	 */
	public static final int ATTACH_FIRST = 0;
	/**
	 * 之前有连接
	 */
	public static final int ATTACH_HAVE = 1;
	/**
	 * 之前有连接，需要修改连接 
	 */
	public static final int ATTACH_MODIFY = 2;
	public static final String ATTACHPARAMS = "ATTACHPARAMS";
	/**
	 * Fixed version id; Java deserialization rejects data written with a different value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Meant to hold one of the three ATTACH_ constants, but the setter accepts any int; the
	 * default 0 equals ATTACH_FIRST.
	 */
	private int attachStatus;
	private String siteDomain;
	private String siteUserName;
	private String siteUserPassword;
	
	
	public int getAttachStatus() {
		return attachStatus;
	}
	public void setAttachStatus(int attachStatus) {
		this.attachStatus = attachStatus;
	}
	public String getSiteDomain() {
		return siteDomain;
	}
	public void setSiteDomain(String siteDomain) {
		this.siteDomain = siteDomain;
	}
	public String getSiteUserName() {
		return siteUserName;
	}
	public void setSiteUserName(String siteUserName) {
		this.siteUserName = siteUserName;
	}
	public String getSiteUserPassword() {
		return siteUserPassword;
	}
	public void setSiteUserPassword(String siteUserPassword) {
		this.siteUserPassword = siteUserPassword;
	}
	@Override
	public String toString() {
		return "AttachParams [attachStatus=" + attachStatus + ", siteDomain=" + siteDomain + ", siteUserName="
				+ siteUserName + ", siteUserPassword=" + siteUserPassword + "]";
	}
	
	
	
}
