/*
 * Holds one answer's id and text, and converts it to and from a JSON object.
 */
package com.gensee.vote;

import com.gensee.net.AbsHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text answer of a Question (the JSON vote of the event service).
 */
public class Answer {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public JSONObject toJSONObject() throws JSONException {
        // putOpt skips null values, so an unset id or text is left out of the object.
        return new JSONObject().putOpt("id", id).putOpt("text", text);
    }

    /**
     * Fills this instance and returns it, so the call can follow the constructor in one
     * expression.
     */
    public Answer formJson(JSONObject obj) {
        setId(AbsHandler.getJsonString(obj, "id"));
        setText(AbsHandler.getJsonString(obj, "text"));
        return this;
    }
}
