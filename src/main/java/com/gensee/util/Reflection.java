package com.gensee.util;

import com.gensee.utils.GenseeLog;

import java.lang.reflect.Method;

/**
 * Lets the app reach the hidden camera APIs on Android P and later.
 */
public class Reflection {

    /**
     * Exempts every hidden API from the runtime's access checks. Returns false where that is not
     * possible.
     */
    public static boolean exemptAll() {
        try {
            Class<?> vmRuntime = Class.forName("dalvik.system.VMRuntime");
            Method getRuntime = vmRuntime.getDeclaredMethod("getRuntime");
            Method setExemptions = vmRuntime.getDeclaredMethod("setHiddenApiExemptions", String[].class);
            Object runtime = getRuntime.invoke(null);
            setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
            return true;
        } catch (Throwable e) {
            GenseeLog.w("Reflection", "exemptAll " + e);
            return false;
        }
    }
}
