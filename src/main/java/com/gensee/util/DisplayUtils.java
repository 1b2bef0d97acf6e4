package com.gensee.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;

public class DisplayUtils {

    /**
     * Size of the screen in pixels, as it is turned now.
     */
    public static Point getScreenResolution(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_LANDSCAPE, after the current configuration.
     */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
