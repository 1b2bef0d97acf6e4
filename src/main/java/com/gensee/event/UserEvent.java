/*
 * User-status event for joining or leaving. After the common fields it appends action, a local
 * timestamp, joinType, joinRole, the leave reason (for ACTION_LEAVE only), the nickname and the
 * IP. Each value is quoted and each feeds the token.
 */
package com.gensee.event;

import org.json.JSONException;

/**
 * 用户信息提交事件
 *
 */
public class UserEvent extends EventTask {
    public UserEvent() {
        super(TYPE_USERSTAT);
    }

    /**
     * 进入和离开
     */
    public static final int ACTION_JOIN = 1;
    public static final int ACTION_LEAVE = 2;

    /**
     * Defaults to ACTION_JOIN, so leaveReason is not sent unless setAction(ACTION_LEAVE) is
     * called.
     */
    private int action = ACTION_JOIN;

    /**
     * 离开原因
     */
    private int leaveReason;

    private String userIp = "";

    /**
     * 进入方式
     */
    private int joinType = 10;

    /**
     * 进入角色
     */
    private int joinRole = 8;
    private String nickName;


    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(int leaveReason) {
        this.leaveReason = leaveReason;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public int getJoinRole() {
        return joinRole;
    }

    public void setJoinRole(int joinRole) {
        this.joinRole = joinRole;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public StringBuilder toJson(StringBuilder sb) throws JSONException {
        super.toJson(sb);

        putValue(sb, "action", String.valueOf(action));
        // 时间戳，秒
        long timestamp = System.currentTimeMillis() / 1000;
        // Uses the device clock, not the server-adjusted time the base class computes.
        putValue(sb, "timestamp", String.valueOf(timestamp));
        putValue(sb, "joinType", String.valueOf(joinType));
        putValue(sb, "joinRole", String.valueOf(joinRole));

        if (action == ACTION_LEAVE)
            putValue(sb, "leaveReason", String.valueOf(leaveReason));
        // nickName has no default, so an unset name is sent as the text null; userIp defaults to
        // an empty string.
        putValue(sb, "userNickname", nickName);
        putValue(sb, "userIp", userIp);
        return sb;
    }
}
