/*
 * Base for all submitted events: it holds the common ids, retry settings and response fields, and
 * builds a signed JSON body. getData opens the object and lets toJson append "key":value, pairs;
 * subclasses override toJson and call super first. getData then closes the object with a token
 * entry. Each putValue call also appends key plus value to a running token string, and getData
 * adds the MD5 hex of that string and then resets it. decodeJosnRet stores the reply code and
 * updates a static server clock that every task shares.
 */
package com.gensee.event;

import com.gensee.net.AbsHandler;
import com.gensee.utils.GenseeLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交事件基类
 *
 */
public class EventTask {

    public static final int CODE_OK = 200;

    /**
     * 扩展协议固定key
     */
    public static final String T_EXTRA = "TOKEN_SALT_PLACEHOLDER";

    /**
     * 举手
     */
    public static final String TYPE_HANDUP = "handup";

    /**
     * 用户信息
     */
    public static final String TYPE_USERSTAT = "userstat";

    /**
     * 上/下麦
     */
    public static final String TYPE_PODIUM = "podium";

    /**
     * 答题卡-抢答
     */
    public static final String TYPE_RESPONSE_CARD = "response-card";



    /**
     * 测验-开始
     */
    public static final String TYPE_QUESTION_STAND = "question-stand";


    /**
     * 投票
     */
    public static final String TYPE_VOTE = "vote";

    /**
     * 模拟点名-开始
     */
    public static final String TYPE_ROLLCALL_START = "rollcall-start";

    /**
     * 模拟点名-签到
     */
    public static final String TYPE_ROLLCALL_ANSWER = "rollcall-answer";


    /**
     * 奖牌
     */
    public static final String TYPE_MEDAL = "medal";


    /**
     * 页面停留时长
     */
    public static final String TYPE_PV = "pv";


    /**
     * 课堂课件点击
     */
    public static final String TYPE_CLASS = "class";


    /**
     * 作答
     */
    public static final String TYPE_ANSWER = "answer";





    public static final String TYPE_PAPER = "paper";

    /**
     * 理解度-推送理解度
     */
    public static final String TYPE_UNDERSTAND_PUBLISH = "publish-understand";


    /**
     * 理解度-回答理解度
     */
    public static final String TYPE_UNDERSTAND_CONFIRM = "confirm-understand";


    /**
     * 服务器时间更新时的本地时间
     */
    public static long lastUpdateTime = 0;

    /**
     * 服务器时间
     */
    public static long eventSvrTime = 0;

    public EventTask(String type) {
        this.type = type;
        // token starts empty and accumulates across putValue calls until getData resets it.
        token = "";
    }

    private long userId;
    private long operaterUid;
    private long siteId;
    private String confId;
    private String type;
    /**
     * 失败之后尝试次数
     */
    private int failTryTimes;
    /**
     * 发送间隔时间 单位秒
     */
    private int delaySecond;


    /**
     * -1 until a response is decoded; CODE_OK (200) marks success.
     */
    private int code = -1;
    private String message = "";


    private String token;

    /**
     * 得到结果
     */
    public void decodeJosnRet(JSONObject jsn) {
        if (null != jsn) {
            // The reply's timestamp becomes the server time, paired with the local clock at that
            // moment so later tasks can extrapolate from it.
            code = AbsHandler.getJsonInt(jsn, "code");
            message = AbsHandler.getJsonString(jsn, "message");
            eventSvrTime = AbsHandler.getJsonLong(jsn, "timestamp");
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getOperaterUid() {
        return operaterUid;
    }

    public void setOperaterUid(long operaterUid) {
        this.operaterUid = operaterUid;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }




    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFailTryTimes() {
        return failTryTimes;
    }

    public void setFailTryTimes(int failTryTimes) {
        this.failTryTimes = failTryTimes;
    }

    public int getDelaySecond() {
        return delaySecond;
    }

    public void setDelaySecond(int delaySecond) {
        this.delaySecond = delaySecond;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public StringBuilder toJson(StringBuilder sb) throws JSONException {
        // type is written without feeding the token, and siteId is written as an unquoted number.
        // Only confId is followed by T_EXTRA in the token.
        putValueUnToken(sb,"type", type);
        putValue(sb, "confId", confId, true);
        putValue(sb, "siteId", siteId, false);
        putValue(sb, "userId", String.valueOf(userId));
        putValue(sb, "operationUserId", String.valueOf(operaterUid));
        if (0 < eventSvrTime) {
            long currTime = System.currentTimeMillis();
            // Server time is advanced by whole seconds elapsed locally: with eventSvrTime 1000 set
            // 5500 ms ago, timeStamp is 1005. This step is skipped until a response has supplied a
            // positive server time.
            long timeStamp = eventSvrTime + (currTime - lastUpdateTime) / 1000;
            putValue(sb, "timestamp", String.valueOf(timeStamp));
        }
        return sb;
    }

    protected void putValue(StringBuilder sb, String key, String val) throws JSONException {
        putValue(sb, key, val, false);
    }

    public String putValue(StringBuilder sb, String key, String val, boolean startT) throws JSONException {
        // The token grows as key then value in call order. For example, confId "c1" then siteId 5
        // gives "confIdc1" + T_EXTRA + "siteId5". A null val contributes the text null.
        token += key + val;
        if (startT) {
            token += T_EXTRA;
        }

        putValueUnToken(sb,key, val);
        return token;
    }

    public String putValue(StringBuilder sb, String key, long val, boolean startT) throws JSONException {
        token += key + val;
        if (startT) {
            token += T_EXTRA;
        }
        putValueUnToken(sb,key, val);
        return token;
    }

    private void putValueUnToken(StringBuilder sb, String key, long val){
        // Values are appended verbatim with no escaping, and every pair ends with a comma; getData
        // relies on the token entry following the last pair.
        sb.append("\"").append(key).append("\":").append(val).append(",");
    }

    private void putValueUnToken(StringBuilder sb, String key, String val){
        sb.append("\"").append(key).append("\":").append('\"').append(val).append("\",");
    }
    /**
     * Used for arrays or objects already rendered as JSON; these do not feed the token.
     */
    protected void putJSONObjValue(StringBuilder sb, String key, String val) {
        sb.append("\"").append(key).append("\":").append(val).append(",");
    }

    public String encrypByMd5(String originString) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(originString.getBytes());
            byte[] bs = messagedigest.digest();
            StringBuffer stringbuffer = new StringBuffer("");
            for (int j = 0; j < bs.length; j++) {
                int i = bs[j];
                // Bytes are signed, so adding 256 maps -1 to 255. Values under 16 get a leading 0
                // so each byte is exactly two hex digits, e.g. 10 becomes 0a and 255 becomes ff.
                i = i < 0 ? i + 256 : i;
                if (i < 16) {
                    stringbuffer.append("0");
                }
                stringbuffer.append(Integer.toHexString(i));
            }
            return stringbuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the unhashed token itself is returned.
        return originString;
    }

    public String getData() throws JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        toJson(sb);
        String tokenDigest = encrypByMd5(token);
        sb.append("\"token\":").append("\"").append(tokenDigest).append("\"")
                .append("}");
        GenseeLog.d("EventTask", "token = " + tokenDigest);
        // Resetting lets the same task be serialized again without carrying over the previous
        // token.
        token = "";
        return sb.toString();
    }

    public JSONObject creatObject() {
        return new JSONObject();
    }

    public void onResult(String res) {
        // When conversion yields null, code, message and the server clock keep their previous
        // values.
        JSONObject jsn = AbsHandler.converToJson(res);
        if (null != jsn) {
            decodeJosnRet(jsn);
        }
    }
}
