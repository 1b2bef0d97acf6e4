/*
 * Holds a user's praise account as read-only data: id, name, received count and remaining count,
 * fixed by the four-argument constructor. The no-argument constructor leaves zeros and an empty
 * name, and toString prints every field for logs.
 */
package com.gensee.praise;

/**
 * A user's praise or medal account: how many received and how many left to give.
 */
public class PraiseUserInfo {
    private long userId;
    private String userName = "";
    private int recv;
    private int remain;

    public PraiseUserInfo() {
    }

    public PraiseUserInfo(long userId, String userName, int recv, int remain) {
        this.userId = userId;
        this.userName = userName;
        this.recv = recv;
        this.remain = remain;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getRecv() {
        return recv;
    }

    public int getRemain() {
        return remain;
    }

    @Override
    public String toString() {
        return "PraiseUserInfo [userId=" + userId + ", userName=" + userName + ", recv=" + recv
                + ", remain=" + remain + "]";
    }
}
