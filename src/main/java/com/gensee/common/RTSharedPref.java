/*
 * Keeps the engine's settings in a concurrent in-memory map, which every read uses. The shared
 * preferences are read only once, when initPref attaches them, and after that each put is also
 * applied to them. Values put before initPref stay in memory and are written through at that
 * point. Integers keep their type there, and any other value is stored as its string.
 */
package com.gensee.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key/value store behind the engine's OnSettingQuery/OnSettingSet. Values live in memory and,
 * once initPref has given a context, are mirrored into the "rtsdk" shared preferences.
 */
public class RTSharedPref {
    private static final String PREF_NAME = "rtsdk";
    private static RTSharedPref ins;

    /**
     * ConcurrentHashMap takes no null key or value, so the getters check the key first and
     * putString turns null into an empty string.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();
    private SharedPreferences preferences;

    public static synchronized RTSharedPref getIns() {
        if (ins == null) {
            ins = new RTSharedPref();
        }
        return ins;
    }

    public static void initPref(Context context) {
        if (context == null) {
            return;
        }
        RTSharedPref pref = getIns();
        synchronized (pref) {
            if (pref.preferences == null) {
                // The application context is preferred, so the preferences handle does not keep a
                // screen context alive.
                pref.preferences = context.getApplicationContext() != null
                        ? context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                for (Map.Entry<String, ?> e : pref.preferences.getAll().entrySet()) {
                    // Stored values only fill keys not yet set in memory, so a value put before
                    // initPref wins over one left from an earlier run.
                    if (e.getValue() != null && !pref.values.containsKey(e.getKey())) {
                        pref.values.put(e.getKey(), e.getValue());
                    }
                }
                // Values put before a context was known are written through now.
                SharedPreferences.Editor editor = pref.preferences.edit();
                for (Map.Entry<String, Object> e : pref.values.entrySet()) {
                    putTo(editor, e.getKey(), e.getValue());
                }
                editor.apply();
            }
        }
    }

    private static void putTo(SharedPreferences.Editor editor, String key, Object value) {
        // An Integer keeps its type; anything else, e.g. a Long, is written as its string, and
        // null is skipped.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value != null) {
            editor.putString(key, value.toString());
        }
    }

    public int getInt(String key, int defValue) {
        Object v = key == null ? null : values.get(key);
        if (v instanceof Integer) {
            return (Integer) v;
        }
        // A string is parsed after trimming, e.g. " 1 " gives 1, while "on" falls back to
        // defValue.
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public String getString(String key, String defValue) {
        Object v = key == null ? null : values.get(key);
        return v == null ? defValue : v.toString();
    }

    public boolean putInt(String key, int value) {
        return put(key, value);
    }

    public boolean putString(String key, String value) {
        return put(key, value == null ? "" : value);
    }

    /**
     * A null key returns false and writes nothing. The memory write comes first, so the value is
     * readable at once even before initPref.
     */
    private synchronized boolean put(String key, Object value) {
        if (key == null) {
            return false;
        }
        values.put(key, value);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            putTo(editor, key, value);
            editor.apply();
        }
        return true;
    }

    public synchronized void clear() {
        values.clear();
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }
}
