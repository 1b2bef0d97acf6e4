/*
 * Wraps a bound AsSendService for screen sharing. startAsProjection binds the service on first use
 * and otherwise re-runs authorization directly. Settings made before binding (float window, encode
 * flag, overlay bitmap) are cached in fields and applied when onServiceConnected fires. Calls that
 * only forward to the service do nothing while it is unbound. Service events come back through
 * both listener interfaces: start and stop move the user between the home screen and the app,
 * while stop confirmation and rotation are passed on to mOnAsServiceListener.
 */
package com.gensee.as;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

public class AsSendImpl implements AsSendService.OnAsImplListener, OnAsServiceListener {

    /**
     * Null before the binding completes and again after destroyAsProjection. Every forwarding
     * method checks it.
     */
    private AsSendService mAsSendService;
    /**
     * Keeps the last non-null activity given to startAsProjection. It is used for binding,
     * unbinding, UI-thread posts and the home/relaunch intents.
     */
    private Activity activity;
    private OnAsServiceListener mOnAsServiceListener;
    private WindowManager.LayoutParams wLayoutParams;
    private View windowView;
    private boolean isAsHardEncode = false;
    private Bitmap mBitmapVideoPng;
    private int nVideoPngMarginTop;
    private int nVideoPngMarginRight;

    /**
     * Both listeners are registered before asAuthorization so callbacks raised during
     * authorization reach this object. The cached float window is added on the activity's UI
     * thread.
     */
    private void asAuthorization() {
        mAsSendService.setOnAsServiceListener(this);
        mAsSendService.setOnAsImplListener(this);
        mAsSendService.asAuthorization();

        if (windowView != null && wLayoutParams != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAsSendService.asAddFloatWindowView(windowView, wLayoutParams);
                }
            });
        }
    }

    public void startAsProjection(Activity context) {
        if (context != null) {
            this.activity = context;
        }
        // First call binds, and authorization then happens in onServiceConnected. A call while
        // already bound skips binding and authorizes at once.
        if (mAsSendService == null && this.activity != null) {
            activity.bindService(new Intent(this.activity, AsSendService.class), conn, Context.BIND_AUTO_CREATE);
        } else {
            asAuthorization();
        }
    }

    public void destroyAsProjection() {
        if (mAsSendService != null) {
            mAsSendService.stopProjection();
        }

        // The projection is stopped before unbinding, so the service is told to stop while this
        // object still holds it.
        if (mAsSendService != null) {
            if (activity != null) {
                activity.unbindService(conn);
                conn = null;
            }
        }
        mAsSendService = null;
        this.mBitmapVideoPng = null;
    }

    /**
     * Unlike onlyStopAsProjection, this first relaunches the activity and then stops the
     * projection.
     */
    public void stopAsProjection() {
        onAsStop();
        if (mAsSendService != null) {
            mAsSendService.stopProjection();
        }
    }

    public void onlyStopAsProjection() {
        if (mAsSendService != null) {
            mAsSendService.onlyStopProjection();
        }
    }

    /**
     * 不推流但要继续辅助功能结束提示
     */
    public void stopAsConfirm() {
        if (mAsSendService != null) {
            mAsSendService.stopAsConfirm();
        }
    }

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Order matters here. The encode flag must reach the service before asAuthorization,
            // and the overlay bitmap is forwarded only if it was not recycled while waiting for
            // the connection.
            mAsSendService = ((AsSendService.AsServiceBinder) service).getService();
            mAsSendService.setAsHardEncoded(isAsHardEncode);
            asAuthorization();
            mAsSendService.setConnectActivity(activity);
            if (mBitmapVideoPng != null && !mBitmapVideoPng.isRecycled())
                mAsSendService.setVideoDataPng(mBitmapVideoPng, nVideoPngMarginTop, nVideoPngMarginRight);
        }
    };

    /**
     * Cached even when already bound, so asAuthorization can add the view again on a later start.
     */
    public void asAddFloatWindowView(View view, WindowManager.LayoutParams lp) {
        windowView = view;
        wLayoutParams = lp;
        if (mAsSendService != null) {
            mAsSendService.asAddFloatWindowView(view, lp);
        }
    }

    /**
     * Opens the home screen in a new task, leaving this app in the background while sharing runs.
     */
    @Override
    public void onAsStart() {
        if (null != activity) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(home);
        }
    }

    /**
     * Relaunches the stored activity's own class with a launcher intent, which brings the app back
     * to the front. FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from the
     * application context.
     */
    private void onAsStop() {
        if (null != activity) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_LAUNCHER);
            home.setComponent(new ComponentName(activity.getPackageName(), activity.getClass().getName()));

            Context applicationContext = activity.getApplicationContext();
            applicationContext.startActivity(home);
        }
    }

    @Override
    public void showAsStopConfirmDialog(Context context) {
        if (mOnAsServiceListener != null) {
            mOnAsServiceListener.showAsStopConfirmDialog(context);
        }
    }

    public void setOnAsServiceListener(OnAsServiceListener mOnAsServiceListener) {
        this.mOnAsServiceListener = mOnAsServiceListener;
    }

    /**
     * Stored so a value set before binding is applied in onServiceConnected.
     */
    public void setAsHardEncode(boolean sSoftEncode) {
        isAsHardEncode = sSoftEncode;
        if (mAsSendService != null) {
            mAsSendService.setAsHardEncoded(isAsHardEncode);
        }
    }

    @Override
    public void onAsRotationChanged(final int rotation) {
        if (mOnAsServiceListener != null) {
            mOnAsServiceListener.onAsRotationChanged(rotation);
        }
    }

    /**
     * 纯投屏
     */
    public void onAsPushModeEnd() {
        if (mAsSendService != null)
            mAsSendService.onAsPushModeEnd();
    }

    public void onAsPushModeBegin() {
        if (mAsSendService != null)
            mAsSendService.onAsPushModeBegin();
    }

    public void onAsBegin() {
        if (mAsSendService != null)
            mAsSendService.onAsBegin();
    }

    /**
     * Cached so a bitmap given before binding is sent to the service on connection. The margins
     * are replayed with it.
     */
    public void setVideoDataPng(Bitmap bitmapVideoPng, int marginTopDp, int marginRightDp) {
        mBitmapVideoPng = bitmapVideoPng;
        nVideoPngMarginTop = marginTopDp;
        nVideoPngMarginRight = marginRightDp;
        if (mAsSendService != null)
            mAsSendService.setVideoDataPng(bitmapVideoPng, marginTopDp, marginRightDp);
    }

}
