/*
 * Holds one praise-list entry as plain data: a user id, a name and a running total, and only the
 * total can change after construction.
 */
package com.gensee.praise;

/**
 * One entry of a received-praise list: who and how many in total.
 */
public class PraiseInfo {
    private long userId;
    /**
     * Starts empty, so an entry built with the no-argument constructor returns and prints a name
     * string, not null.
     */
    private String userName = "";
    private int total;

    public PraiseInfo() {
    }

    public PraiseInfo(long userId, String userName, int total) {
        this.userId = userId;
        this.userName = userName;
        this.total = total;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "PraiseInfo [userId=" + userId + ", userName=" + userName + ", total=" + total + "]";
    }
}
