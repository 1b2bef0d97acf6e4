/*
 * Builds the JSON body for an answer-card submission: after the common fields from
 * EventTask.toJson it adds paperId and, when results are set, an answerList array.
 */
package com.gensee.event;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题卡提交事件
 *
 */
public class CardEvent extends EventTask {

    private String id;

    private List<CardItemRet> rets;

    public CardEvent() {
        super(TYPE_RESPONSE_CARD);
    }

    @Override
    public StringBuilder toJson(StringBuilder sb) throws JSONException {
        super.toJson(sb);
        putValue(sb, "paperId", id);

        // answerList is left out when rets is null or empty. Each entry becomes an object with
        // string values, so CardItemRet(7, true) gives userid "7" and isCorrect "true". The array
        // is written unquoted through putJSONObjValue and does not feed the token.
        if (null != rets && rets.size() > 0) {
            JSONArray retArr = new JSONArray();
            for (int i = 0; i < rets.size(); i++) {
                CardItemRet item = rets.get(i);
                JSONObject obj = creatObject();
                obj.put("userid", String.valueOf(item.userId));
                obj.put("isCorrect", String.valueOf(item.isCorrect));
                retArr.put(i, obj);
            }
            putJSONObjValue(sb, "answerList", retArr.toString());
        }
        return sb;
}

    public void setId(String id) {
        this.id = id;
    }

    public void setRets(List<CardItemRet> rets) {
        this.rets = rets;
    }

    public static class CardItemRet {
        public CardItemRet(long userId, boolean isCorrect) {
            this.userId = userId;
            this.isCorrect = isCorrect;
        }

        private long userId;
        private boolean isCorrect;
    }
}
