/*
 * Holds a user id, a display name and one count in plain mutable fields, with no checks on any of
 * them. The class is abstract, so it is only used through subclasses.
 */
package com.gensee.holder.medalpraise;

/**
 * A user's received medal or praise count, kept with the user's name.
 */
public abstract class MedalPraiseCount {
    private String name;
    private int count;
    private long userid;

    public MedalPraiseCount(String name, int count, long userid) {
        this.name = name;
        this.count = count;
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
