/*
 * Rejects repeated taps by comparing the time since the previous call with a threshold, 300 ms for
 * general clicks and 800 ms for activity starts. Both methods share one timestamp and update it
 * even on a fast click, so taps at 1000, 1250 and 1500 ms all count as fast after the first.
 */
package com.gensee.util;

import android.support.annotation.NonNull;

public class FastClickUtil {
    private static long sLastClickTime;
    private static String sLastActivitySimpleName;
    private static final int MIN_DELAY_TIME = 300;
    private static final int MIN_DELAY_TIME_ACTIVITY = 800;
    private final static String TAG = "FastClickUtil";

    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean isFast = (curClickTime - sLastClickTime <= MIN_DELAY_TIME);
        sLastClickTime = curClickTime;
        return isFast;
    }

    public static boolean isFastClickActivity(@NonNull String simpleName) {
        long curClickTime = System.currentTimeMillis();
        boolean isFast = (curClickTime - sLastClickTime <= MIN_DELAY_TIME_ACTIVITY);
        sLastClickTime = curClickTime;
        // A different activity name is never treated as fast, even inside 800 ms.
        if (!simpleName.equals(sLastActivitySimpleName)) {
            sLastActivitySimpleName = simpleName;
            isFast = false;
        }
        return isFast;
    }

}
