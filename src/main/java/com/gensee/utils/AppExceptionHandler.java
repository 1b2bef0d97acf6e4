package com.gensee.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception into a stack file in the log folder (sent with the next diagnosis),
 * then hands it on to the handler that was installed before; without one, the app is restarted.
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AppExceptionHandler";
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        GenseeLog.e(TAG, ex);
        GenseeLog.flush();
        if (GenseeLog.MYLOG_PATH_SDCARD_DIR != null) {
            File file = new File(GenseeLog.MYLOG_PATH_SDCARD_DIR, "tombstone_java_" + System.currentTimeMillis() + ".log");
            try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
                out.println("thread: " + thread.getName());
                ex.printStackTrace(out);
            } catch (Exception e) {
                GenseeLog.w(TAG, "write stack file " + e);
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else if (context instanceof IAppController) {
            ((IAppController) context).restartApp();
        }
    }
}
