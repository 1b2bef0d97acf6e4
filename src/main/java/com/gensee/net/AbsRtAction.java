package com.gensee.net;

import android.content.Context;

import com.gensee.utils.GenseeLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the calls to a site's room API. Each call posts a form and the site answers JSON:
 * {"result":"success", ...} or {"result":"fail","code":N} with N one of the codes
 * GLiveApplication.getErrStr maps (0 unknown number, 4 wrong password, 5 login refused, ...).
 */
public abstract class AbsRtAction extends AbsHttpAction {

    public interface ErrCode {
        /** nothing at the domain answers as a site */
        int ERR_DOMAIN = -100;
        /** the connection broke */
        int ERR_NET_DISCONNECT = -104;
        int ERR_TIME_OUT = -105;
        /** the site's answer cannot be read */
        int ERR_SERVICE = -106;
        /** the parameters are incomplete, or the domain is no address */
        int ERR_PARAM = -107;
    }

    private static final Map<String, String> FORM_HEADERS = new HashMap<String, String>();

    static {
        FORM_HEADERS.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
    }

    public AbsRtAction(Context context) {
        super(context);
    }

    protected abstract void onErr(int errCode);

    /**
     * Posts form to url on the calling thread. Returns the answer of a successful call; any
     * failure goes to onErr and gives null.
     */
    protected JsonObject doSiteRequest(String url, Map<String, String> form) {
        final JsonObject[] answer = new JsonObject[1];
        doPostRequest(url, encodeForm(form), FORM_HEADERS, new StringRes() {

            @Override
            public void onRes(String res) {
                int errCode;
                try {
                    JsonObject json = JsonParser.parseString(res).getAsJsonObject();
                    if ("success".equals(json.get("result").getAsString())) {
                        answer[0] = json;
                        return;
                    }
                    errCode = json.has("code") ? json.get("code").getAsInt() : ErrCode.ERR_SERVICE;
                } catch (RuntimeException e) {
                    // no JSON, or no result in it
                    errCode = ErrCode.ERR_SERVICE;
                }
                GenseeLog.w(TAG, "doSiteRequest " + url + " failed: " + res);
                onErr(errCode);
            }

            @Override
            public void onConnectError(int errNum, String err) {
                // a status other than 200: no room API at this address, or the site failed
                if (errNum > 0) {
                    errNum = errNum == 404 ? ErrCode.ERR_DOMAIN : ErrCode.ERR_SERVICE;
                }
                onErr(errNum);
            }
        });
        return answer[0];
    }

    private static String encodeForm(Map<String, String> form) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                String value = field.getValue();
                builder.append(field.getKey()).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            GenseeLog.e(e);
        }
        return builder.toString();
    }
}
