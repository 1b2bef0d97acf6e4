/*
 * Forwards every log call to GenseeLog at the matching level, except verbose, which goes to
 * GenseeLog's debug level. The one-argument overloads log under the fixed RTSDK tag.
 */
package com.gensee.utils;

/**
 * Log of the real-time SDK layer; it writes through GenseeLog.
 */
public class RTLog {

    private static final String TAG = "RTSDK";

    /**
     * Verbose has no level of its own here, so it shows up in the debug output.
     */
    public static void v(String tag, String msg) {
        GenseeLog.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        GenseeLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        GenseeLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        GenseeLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        GenseeLog.e(tag, msg);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
