/*
 * Extends the base event task with a broadcast URL, a service type and the sender's nickname,
 * which EventbuSDK fills in before submission.
 */
package com.gensee.eventbu;

import com.gensee.event.EventTask;

import org.json.JSONException;

public class EventbuTask extends EventTask {
    private String albUrl;
    private String serviceType;
    private String userNickName;

    public EventbuTask(String action) {
        super(action);
    }

    public void setAlbUrl(String albUrl) {
        this.albUrl = albUrl;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    @Override
    public StringBuilder toJson(StringBuilder builder) throws JSONException {
        // The parent fields are written first, then the three extra keys are appended to the same
        // builder.
        super.toJson(builder);
        putValue(builder, "albUrl", albUrl);
        putValue(builder, "serviceType", serviceType);
        putValue(builder, "userNickName", userNickName);

        return builder;
    }

}
