/*
 * Builds toasts from a custom layout and keeps the last one in a static field, so each new call
 * cancels the toast still on screen before showing its own.
 */
package com.gensee.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.webcast.R;

/**
 * Toasts with the app's look: a text, an optional icon and background, at the bottom or centred.
 * Only one shows at a time.
 */
public class GenseeToast {

    private static Toast toast;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false, 0, 0);
    }

    public static void showToast(Context context, String msg, boolean center, int bgResId, int iconResId) {
        showToast(context, msg, Toast.LENGTH_SHORT, center, bgResId, iconResId);
    }

    /**
     * duration is Toast.LENGTH_SHORT, Toast.LENGTH_LONG or a time in ms (above 2 s counts as long).
     */
    public static void showToast(Context context, String msg, int duration, boolean center, int bgResId, int iconResId) {
        // Cancelling first makes a new message replace the current one instead of queueing behind
        // it.
        cancelToast();
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.custom_toast_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.toast_tv);
        tv.setText(msg);
        ImageView iv = (ImageView) view.findViewById(R.id.imgToast);
        // Resource ids of 0 or less mean no icon, and the icon view is then gone.
        if (iconResId > 0) {
            iv.setImageResource(iconResId);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        if (bgResId > 0) {
            view.setBackgroundResource(bgResId);
        }
        // The application context is used both for inflating and for the toast, so neither is tied
        // to the calling activity.
        toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        // E.g. 3000 and LENGTH_LONG give long; 1500 and LENGTH_SHORT give short.
        toast.setDuration(duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (center) {
            // Without this the toast keeps the platform's default position near the bottom.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
