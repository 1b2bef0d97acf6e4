/*
 * Requests a class report. Callers OR DATA_TYPE flags into a bitmask, and toJson turns the set
 * bits into a params array of key names. When the reply code is CODE_OK, decodeJosnRet fills the
 * matching counters from the response's data object. The same KEY_ strings name both the requested
 * params and the fields read back, so each flag, key and counter must stay in step.
 */
package com.gensee.event;

import com.gensee.net.AbsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo extends EventTask {

    /**
     * Each flag is a distinct power of two so several fit in one int, e.g. DATA_TYPE_DURATION |
     * DATA_TYPE_ANSWER_NUMBER is 33.
     */
    public final static int DATA_TYPE_DURATION = 1;
    public final static int DATA_TYPE_PODIUM = 2;
    public final static int DATA_TYPE_CLASSDURATION = 4;
    public final static int DATA_TYPE_INTERACTIONDURATION = 8;
    public final static int DATA_TYPE_HANDUP = 16;
    public final static int DATA_TYPE_ANSWER_NUMBER = 32;
    public final static int DATA_TYPE_MEDAL_NUMBER = 64;
    public final static int DATA_TYPE_MEDAL_RANK = 128;

    private final static String KEY_DURATION = "duration";
    private final static String KEY_PODIUM = "podium";
    private final static String KEY_CLASSDURATION = "classDuration";
    private final static String KEY_INTERACTIONDURATION = "interactionDuration";
    private final static String KEY_HANDUP = "handUp";
    private final static String KEY_ANSWER_NUMBER = "answerNumber";
    private final static String KEY_MEDAL_NUMBER = "medalNumber";
    private final static String KEY_MEDAL_RANK = "medalRank";

    private int duration;
    private int podium;
    private int classDuration;//直播课堂时长
    private int interactionDuration;//课堂内互动时长
    private int handUp;//举手次数
    private int answerCount;//回答次数
    private int medalCount;//获得奖牌数
    private int medalRank;//奖牌获得排名

    /**
     * Bitmask of requested DATA_TYPE flags; it starts at 0, which yields an empty params array.
     */
    private int param;

    public EventInfo() {
        // Passes a null type; the toJson here never writes a type key, so that value is not sent.
        super(null);
    }

    public void addEventDataType(int dataType) {
        // Adding the same flag twice leaves param unchanged.
        param |= dataType;
    }

    @Override
    public StringBuilder toJson(StringBuilder sb) throws JSONException {
        // Unlike the base toJson, only confId (followed by T_EXTRA in the token) and userId are
        // written before params. siteId, operationUserId, type and timestamp are not sent, so the
        // token covers just these two fields.
        putValue(sb, "confId", getConfId(), true);
        putValue(sb, "userId", String.valueOf(getUserId()));

        // Keys are collected in fixed bit order, not the order flags were added, so param 33
        // yields ["duration","answerNumber"].
        List<String> arr = new ArrayList<String>();
        if ((param & DATA_TYPE_DURATION) == DATA_TYPE_DURATION) {
            arr.add(KEY_DURATION);
        }
        if ((param & DATA_TYPE_PODIUM) == DATA_TYPE_PODIUM) {
            arr.add(KEY_PODIUM);
        }

        if ((param & DATA_TYPE_CLASSDURATION) == DATA_TYPE_CLASSDURATION) {
            arr.add(KEY_CLASSDURATION);
        }

        if ((param & DATA_TYPE_INTERACTIONDURATION) == DATA_TYPE_INTERACTIONDURATION) {
            arr.add(KEY_INTERACTIONDURATION);
        }

        if ((param & DATA_TYPE_HANDUP) == DATA_TYPE_HANDUP) {
            arr.add(KEY_HANDUP);
        }

        if ((param & DATA_TYPE_ANSWER_NUMBER) == DATA_TYPE_ANSWER_NUMBER) {
            arr.add(KEY_ANSWER_NUMBER);
        }

        if ((param & DATA_TYPE_MEDAL_NUMBER) == DATA_TYPE_MEDAL_NUMBER) {
            arr.add(KEY_MEDAL_NUMBER);
        }

        if ((param & DATA_TYPE_MEDAL_RANK) == DATA_TYPE_MEDAL_RANK) {
            arr.add(KEY_MEDAL_RANK);
        }

        JSONArray retArr = new JSONArray();
        for (int i = 0; i < arr.size(); i++) {
            String data = arr.get(i);
            retArr.put(i, data);
        }
        // params is written raw as a JSON array and is not part of the token.
        putJSONObjValue(sb, "params", retArr.toString());
        return sb;
    }

    @Override
    public void decodeJosnRet(JSONObject jsn) {
        // The base call sets code, message and the shared server time first. Counters are
        // overwritten only when that code is CODE_OK and a data object exists; otherwise they keep
        // their previous values, which are 0 on a fresh instance.
        super.decodeJosnRet(jsn);
        if (getCode() == EventTask.CODE_OK) {
            JSONObject data = AbsHandler.getJSONObj(jsn, "data");

            if (null != data) {
                duration = AbsHandler.getJsonInt(data, KEY_DURATION);
                podium = AbsHandler.getJsonInt(data, KEY_PODIUM);
                classDuration = AbsHandler.getJsonInt(data, KEY_CLASSDURATION);
                interactionDuration = AbsHandler.getJsonInt(data, KEY_INTERACTIONDURATION);
                handUp = AbsHandler.getJsonInt(data, KEY_HANDUP);
                answerCount = AbsHandler.getJsonInt(data, KEY_ANSWER_NUMBER);
                medalCount = AbsHandler.getJsonInt(data, KEY_MEDAL_NUMBER);
                medalRank = AbsHandler.getJsonInt(data, KEY_MEDAL_RANK);
            }

        }
    }

    /**
     * 学时
     *
     * @return
     */
    public int getDuration() {
        return duration;
    }

    /**
     * 上麦次数
     *
     * @return
     */
    public int getPodium() {
        return podium;
    }

    /**
     * 直播课堂时长
     *
     * @return
     */
    public int getClassDuration() {
        return classDuration;
    }

    /**
     * 课堂内互动时长
     *
     * @return
     */
    public int getInteractionDuration() {
        return interactionDuration;
    }

    /**
     * 举手次数
     *
     * @return
     */
    public int getHandUp() {
        return handUp;
    }

    /**
     * 回答次数
     *
     * @return
     */
    public int getAnswerCount() {
        return answerCount;
    }

    /**
     * 获得奖牌数
     *
     * @return
     */
    public int getMedalCount() {
        return medalCount;
    }

    /**
     * 奖牌获得排名
     *
     * @return
     */
    public int getMedalRank() {
        return medalRank;
    }

    @Override
    public String toString() {
        return "EventInfo{" +
                "duration=" + duration +
                ", podium=" + podium +
                ", classDuration=" + classDuration +
                ", interactionDuration=" + interactionDuration +
                ", handUp=" + handUp +
                ", answerCount=" + answerCount +
                ", medalCount=" + medalCount +
                ", medalRank=" + medalRank +
                ", param=" + param +
                '}';
    }
}
