package com.gensee.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

/**
 * App guard: leaves when a debugger is attached to a release build, and warns the user when the
 * app leaves the foreground without the user going to another of its screens (another app took
 * over the window).
 */
public class GSGuardUtils {

    private static final String TAG = "GSGuardUtils";
    private static GSGuardUtils ins;

    private boolean toastOnBackground = false;
    private int resumed = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized GSGuardUtils getinstance() {
        if (ins == null) {
            ins = new GSGuardUtils();
        }
        return ins;
    }

    /**
     * A debugger on a build that is not debuggable means the app is being tampered with.
     */
    public void exitWhenNotSafe(Application application) {
        boolean debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!debuggable && Debug.isDebuggerConnected()) {
            GenseeLog.e(TAG, "debugger attached to a release build, exit");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void enableToastWhenOnBackground() {
        toastOnBackground = true;
    }

    public void onResume() {
        resumed++;
    }

    /**
     * The warning shows when no screen of the app is resumed shortly after this one pauses.
     */
    public void onPause(Activity activity) {
        resumed = Math.max(0, resumed - 1);
        if (!toastOnBackground || activity.isFinishing()) {
            return;
        }
        final Context context = activity.getApplicationContext();
        handler.postDelayed(() -> {
            if (resumed == 0) {
                Toast.makeText(context, context.getString(R.string.gl_app_on_background), Toast.LENGTH_LONG).show();
            }
        }, 500);
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
