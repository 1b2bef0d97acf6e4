/*
 * Runs one background thread that starts a logcat child process limited to this process's pid in
 * time format and copies each line it prints into GenseeLog under the "logcat" tag. onDestroy sets
 * the destroyed flag and kills the child process.
 */
package com.gensee.glivesdk.glive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gensee.utils.GenseeLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * While a room is open, copies the process's logcat output into the app log (GenseeLog), so that
 * a diagnosis upload carries it.
 */
public class LogCatService extends Service {

    private static final String TAG = "LogCatService";
    private static final String TAG_COPY = "logcat";
    private volatile Process logcat;
    private volatile boolean destroyed;
    private Thread reader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command creates the reader; later commands find it set and start no
        // second thread.
        if (reader == null) {
            reader = new Thread(this::readLogcat, "logcat");
            reader.start();
        }
        return START_NOT_STICKY;
    }

    private void readLogcat() {
        try {
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                    "--pid=" + android.os.Process.myPid()});
            // onDestroy can run while exec is still starting the child, before logcat is assigned;
            // this check kills a child that arrived too late for onDestroy to see.
            if (destroyed) {
                logcat.destroy();
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // lines this service wrote itself come back through logcat: skip them
                if (!line.contains("/" + TAG_COPY)) {
                    GenseeLog.d(TAG_COPY, line);
                }
            }
        } catch (IOException e) {
            // When exec fails or reading breaks, the thread logs a warning and ends; it is not
            // started again, because reader stays set.
            GenseeLog.w(TAG, "logcat not available: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (logcat != null) {
            logcat.destroy();
        }
        super.onDestroy();
    }
}
