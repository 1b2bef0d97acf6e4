/*
 * Lazily created singleton that stores log-upload settings in one private SharedPreferences file
 * and reads them back as string maps. The preference object is cached on the first call that
 * passes a usable Context. Until then setDefDesc and getDomain quietly skip or fall back.
 * getTextList reads the cache directly, so some Context-taking method must have run first. Text
 * values are emoji-filtered before they leave getTextList.
 */
package com.gensee.utils.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.EmojiTools;

import java.util.HashMap;
import java.util.Map;

public class LogProperty {
    /**
     * Returned by getDomain when no domain is stored or the preferences are not cached yet.
     */
    private static final String DEF_DOMAIN = "demo.video-sdk.example";

    private static final String LOG_PREFERENCE = "gensee.log.preference";
    private static final String LOG_USERNAME = "log_username",
            LOG_USERID = "log_userid", LOG_SITEID = "log_siteid",
            LOG_DESC = "log_desc", LOG_CONFID = "log_confid";
    public static final String LOG_DOMAIN = "log_domain";
    public static final String LOG_UPLOAD_URL = "log_updateurl",
            LOG_NOTIFY_URL = "log_notifyurl";
    private SharedPreferences mPreferences;

    private static LogProperty ins;

    public static LogProperty getIns() {
        if (ins == null) {
            ins = new LogProperty();
        }
        return ins;
    }

    public SharedPreferences getPreferences(Context context) {
        // Cached once, so later calls ignore their Context. The application context is used so the
        // cached preferences do not hold the caller's own Context.
        if (mPreferences == null && context != null) {
            mPreferences = context.getApplicationContext().getSharedPreferences(
                    LOG_PREFERENCE, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    public LogProperty setProperty(Context context, final String usrname,
                                   final String confid, final long userid, final long siteid,
                                   final String desc, final String domain) {
        SharedPreferences preferences = getPreferences(context);
        // With no Context and nothing cached, nothing is written and the singleton is returned.
        if (preferences == null) {
            return ins;
        }
        SharedPreferences.Editor editor = preferences.edit().putString(LOG_USERNAME, usrname)
                .putString(LOG_CONFID, confid).putLong(LOG_USERID, userid)
                .putLong(LOG_SITEID, siteid);
        // desc and domain are written only when non-null, so a null keeps the value stored
        // earlier. The other four values are written on every call.
        if (desc != null)
            editor.putString(LOG_DESC, desc);
        if (domain != null) {
            editor.putString(LOG_DOMAIN, domain);
        }
        // commit writes the changes to disk synchronously before returning.
        editor.commit();
        return ins;
    }

    public LogProperty setProperty(Context context, final String logUpladUrl,
                                   final String notufyurl) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return ins;
        }
        preferences.edit().putString(LOG_UPLOAD_URL, logUpladUrl)
                .putString(LOG_NOTIFY_URL, notufyurl).commit();
        return ins;
    }
    public void setDefDesc(String Desc){
        if (mPreferences != null) {
            mPreferences.edit().putString(LOG_DESC, Desc).commit();
        }
    }

    public String getDomain(){
       if(mPreferences!=null)
            return mPreferences.getString(LOG_DOMAIN,DEF_DOMAIN);
        return DEF_DOMAIN;
    }

    public Map<String, String> getPropertyList(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            // Callers get null, not an empty map, when no preferences could be obtained.
            return null;
        }
        Map<String, String> propMap = new HashMap<String, String>();
        // Long values become decimal strings. Unset ids give "0" and an unset confid gives an
        // empty string.
        propMap.put("siteid", preferences.getLong(LOG_SITEID, 0) + "");
        propMap.put("userid", preferences.getLong(LOG_USERID, 0) + "");
        propMap.put("confid", preferences.getString(LOG_CONFID, ""));
        return propMap;
    }

    public Map<String, String> getUrls(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return null;
        }
        Map<String, String> propMap = new HashMap<String, String>();
        // The map keys are the preference key constants themselves, so callers look values up with
        // the public LOG_UPLOAD_URL and LOG_NOTIFY_URL.
        propMap.put(LOG_UPLOAD_URL, preferences.getString(LOG_UPLOAD_URL, ""));
        propMap.put(LOG_NOTIFY_URL, preferences.getString(LOG_NOTIFY_URL, ""));
        return propMap;
    }

    public Map<String, String> getTextList(String log) {
        // 默认描述系统和sdk版本信息
        String InfoText = "Android "
                + mPreferences.getString(LOG_DESC, "SDK" + GenseeConfig.getSDKVersion());
        if (log != null && !"".equals(log))
            InfoText = log + "," + InfoText;
        // Filtering runs after joining, so both the log text and the stored description lose any
        // characters that EmojiTools.filterEmoji removes.
        InfoText = EmojiTools.filterEmoji(InfoText);
        String username = EmojiTools.filterEmoji(mPreferences.getString(
                LOG_USERNAME, ""));
        Map<String, String> textList = new HashMap<String, String>();
        textList.put("username", username);
        textList.put("desc", InfoText);
        return textList;
    }
}
