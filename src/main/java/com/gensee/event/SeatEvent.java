/*
 * Podium event whose only extra field is action; the field's default of 1 is always replaced by
 * the constructor argument.
 */
package com.gensee.event;

import org.json.JSONException;

/**
 * 上麦提交事件
 *
 */
public class SeatEvent extends EventTask {

    public SeatEvent(int action) {
        super(TYPE_PODIUM);
        this.action = action;
    }

    private int action = 1;

    @Override
    public StringBuilder toJson(StringBuilder sb) throws JSONException {
        super.toJson(sb);
        putValue(sb, "action", String.valueOf(action));
        return sb;
    }
}
