/*
 * Pulls the room number out of the interact answer; code starts empty and stays empty when the
 * text is not JSON or has no webcast object, since getJSONObject then throws and the catch only
 * logs.
 */
package com.gensee.entity;

import com.gensee.service.RespBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to ReqWebcastInteract: {"result":"success","webcast":{"code":"<room number>"}}.
 */
public class RespWebcastInteract extends RespBase {
    private String code = "";

    @Override
    public void parseResultData(String jsonStringResultData) {
        try {
            JSONObject webcast = new JSONObject(jsonStringResultData).getJSONObject("webcast");
            code = webcast.optString("code", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCode() {
        return code;
    }
}
