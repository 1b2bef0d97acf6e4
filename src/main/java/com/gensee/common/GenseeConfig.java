package com.gensee.common;

import android.os.Build;

import com.gensee.entity.LoginResEntity;

/**
 * Global engine configuration and the login result of the current web-api join.
 */
public class GenseeConfig {
    private static final String SDK_VERSION = "1.0";

    /** Documents arrive as PNG pages; the routine then turns the swf document path off. */
    public static boolean isDocDataPng = true;
    /** TV boxes swap the chroma planes of camera frames. */
    public static boolean isTV = false;
    /** Join in two steps: site login first, then the room. */
    public static boolean isTwoStep = false;

    private static GenseeConfig ins;
    private LoginResEntity loginResEntity;

    public static synchronized GenseeConfig getIns() {
        if (ins == null) {
            ins = new GenseeConfig();
        }
        return ins;
    }

    public LoginResEntity getLoginResEntity() {
        return loginResEntity;
    }

    public void setLoginResEntity(LoginResEntity loginResEntity) {
        this.loginResEntity = loginResEntity;
    }

    /**
     * The conference id of a login result is its webcast id; "" when there is none.
     */
    public static String getConfId(LoginResEntity entity) {
        if (entity == null || entity.getWebcastId() == null) {
            return "";
        }
        return entity.getWebcastId();
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getUA() {
        return "RtSdk/" + SDK_VERSION + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
