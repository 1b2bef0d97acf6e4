/*
 * Models an "understand" event task that gets a random UUID when built and serializes itself by
 * appending to a StringBuilder after the parent's fields. The event type picks the payload:
 * confirmation events carry the confirm flag, and every other type carries the destination.
 * fromJson only refreshes the id, which it reads from the "id" key.
 */
package com.gensee.understands;

import com.gensee.eventbu.EventbuTask;
import com.gensee.net.AbsHandler;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UnderStandEvent extends EventbuTask {
    public static final String COMMAND = "understand";
    public static final int CONFIRM_NO = 0,
            CONFIRM_OK = 1;
    private String understandId;
    /**
     * Expected to hold CONFIRM_NO or CONFIRM_OK, and starts at CONFIRM_NO.
     */
    private int confirm = 0;
    /**
     * Nothing in this class changes dst, so it is always written as "all".
     */
    private String dst = "all";

    public UnderStandEvent(String type) {
        super(type);
        understandId = UUID.randomUUID().toString();
    }

    public String getUnderstandId() {
        return understandId;
    }

    public void setUnderstandId(String understandId) {
        this.understandId = understandId;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }


    @Override
    public StringBuilder toJson(StringBuilder sb) throws JSONException {
        super.toJson(sb);
        putValue(sb, "understandId", understandId);
        // Exactly one of confirm or dst is written, never both. A null type falls into the dst
        // branch because the literal is the receiver of equals.
        if ("confirm-understand".equals(getType())) {
            putValue(sb, "confirm", confirm, false);
        } else {
            putValue(sb, "dst", dst);
        }
        return sb;
    }

    public UnderStandEvent fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            understandId = AbsHandler.getJsonString(jsonObject, "id");
        }
        return this;
    }

    @Override
    public String toString() {
        return "UnderStandEvent{" +
                "understandId='" + understandId + '\'' +
                ", confirm=" + confirm +
                ", dst='" + dst + '\'' +
                '}';
    }
}
