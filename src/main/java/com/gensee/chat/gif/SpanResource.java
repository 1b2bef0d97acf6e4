package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The expression set: each key (the text a message carries, e.g. "[hello]") with its picture.
 * Keys keep the order they were added in, which is the order of the expression pages.
 */
public class SpanResource {
    private static final Map<String, Integer> browResMap = new LinkedHashMap<String, Integer>();
    private static final Map<String, String> browTextMap = new LinkedHashMap<String, String>();
    private static Map<String, Drawable> browMap;

    public static synchronized void addBrow(String key, int drawableId, String text) {
        browResMap.put(key, drawableId);
        browTextMap.put(key, text);
        browMap = null;
    }

    public static synchronized boolean isEmpty() {
        return browResMap.isEmpty();
    }

    /**
     * Key to picture, loaded once with the application's resources.
     */
    public static synchronized Map<String, Drawable> getBrowMap(Context context) {
        if (browMap == null) {
            Map<String, Drawable> map = new LinkedHashMap<String, Drawable>();
            for (Map.Entry<String, Integer> entry : browResMap.entrySet()) {
                map.put(entry.getKey(), context.getApplicationContext().getResources().getDrawable(entry.getValue()));
            }
            browMap = Collections.unmodifiableMap(map);
        }
        return browMap;
    }

    public static synchronized Integer getBrowResId(String key) {
        return browResMap.get(key);
    }

    /**
     * Replaces every expression key in the text by its words, e.g. "hi [hello]" gives "hi hello".
     */
    public static synchronized String toPlainText(String text) {
        if (text == null) {
            return null;
        }
        String plain = text;
        for (Map.Entry<String, String> entry : browTextMap.entrySet()) {
            plain = plain.replace(entry.getKey(), entry.getValue());
        }
        return plain;
    }
}
