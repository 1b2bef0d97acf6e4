/*
 * Roll-call start event: it appends duration, written as a quoted string, and rollCallID to the
 * common fields, and both feed the token.
 */
package com.gensee.event;

import org.json.JSONException;

/**
 * 点名提交事件
 *
 */
public class RollCallEvent extends EventTask {

    /**
     * duration defaults to 0 and rollCallId to null, which is written as the text null.
     */
    private int duration;
    private String rollCallId;

    public RollCallEvent() {
        super(TYPE_ROLLCALL_START);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRollCallId() {
        return rollCallId;
    }

    public void setRollCallId(String rollCallId) {
        this.rollCallId = rollCallId;
    }

    @Override
    public StringBuilder toJson(StringBuilder sb) throws JSONException {
        super.toJson(sb);
        putValue(sb, "duration", String.valueOf(duration));
        putValue(sb, "rollCallID", rollCallId);
        return sb;
    }
}
