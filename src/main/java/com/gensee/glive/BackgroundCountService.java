package com.gensee.glive;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the seconds the app stays in the background (no activity resumed for a moment). After
 * MAX_STAY_SECONDS in the background the stay listeners are told once (a live room leaves, a site
 * screen logs out). Coming back after RELOGIN_SECONDS or more asks the site screen to log in
 * again; a shorter stay just restarts the count. Bound by BaseServiceActivity through LocalBinder.
 */
public class BackgroundCountService extends Service implements Application.ActivityLifecycleCallbacks {
    private static final int MAX_STAY_SECONDS = 30 * 60;
    private static final int RELOGIN_SECONDS = 10 * 60;
    /** Seconds counted in the background since the app left the foreground or logged in. */
    public final AtomicInteger timePassed = new AtomicInteger(0);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocalBinder binder = new LocalBinder();
    private OnMaxStayTimeListener onMaxStayTimeListener;
    private OnBackgroundLoginListener onBackgroundLoginListener;
    /** A pause counts as leaving the app only when no other screen resumes within this time. */
    private static final long LEAVE_DELAY = 1000;
    private boolean resumed = true;
    private boolean inBackground;
    private long backgroundSince;

    public interface OnMaxStayTimeListener {
        void onMaxBackgroudStayTime();
    }

    public interface OnBackgroundLoginListener extends OnMaxStayTimeListener {
        void backgroundLogin();

        void setIsLogined(boolean logined);

        void loginOut();
    }

    public class LocalBinder extends Binder {
        public BackgroundCountService getService() {
            return BackgroundCountService.this;
        }
    }

    private final Runnable leave = new Runnable() {
        @Override
        public void run() {
            if (!resumed) {
                inBackground = true;
                timePassed.set(0);
                backgroundSince = System.currentTimeMillis() - LEAVE_DELAY;
                handler.postDelayed(maxStay, MAX_STAY_SECONDS * 1000L - LEAVE_DELAY);
            }
        }
    };

    private final Runnable maxStay = new Runnable() {
        @Override
        public void run() {
            timePassed.set(MAX_STAY_SECONDS);
            onMaxStay();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(maxStay);
        handler.removeCallbacks(leave);
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }

    public void setOnMaxStayTimeListener(OnMaxStayTimeListener listener) {
        this.onMaxStayTimeListener = listener;
    }

    public void setOnBackgroundLoginListener(OnBackgroundLoginListener listener) {
        this.onBackgroundLoginListener = listener;
    }

    private void onMaxStay() {
        if (onMaxStayTimeListener != null) {
            onMaxStayTimeListener.onMaxBackgroudStayTime();
        }
        if (onBackgroundLoginListener != null) {
            onBackgroundLoginListener.onMaxBackgroudStayTime();
            onBackgroundLoginListener.loginOut();
        }
    }

    private void onForeground() {
        handler.removeCallbacks(maxStay);
        timePassed.set((int) ((System.currentTimeMillis() - backgroundSince) / 1000));
        if (timePassed.get() >= RELOGIN_SECONDS && onBackgroundLoginListener != null) {
            // The listener sets the count back to 0 once the login is answered.
            onBackgroundLoginListener.setIsLogined(false);
            onBackgroundLoginListener.backgroundLogin();
        } else {
            timePassed.set(0);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
        handler.removeCallbacks(leave);
        if (inBackground) {
            inBackground = false;
            onForeground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = false;
        handler.removeCallbacks(leave);
        handler.postDelayed(leave, LEAVE_DELAY);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
