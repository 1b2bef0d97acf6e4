package com.gensee.holder.as;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gensee.as.AsEventImpl;
import com.gensee.as.AsSendImpl;
import com.gensee.as.OnAsServiceListener;
import com.gensee.core.RTLive;
import com.gensee.room.RTRoom;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

/**
 * Publishes the phone screen from a live room through AsSendImpl. While sharing, a small float
 * window over other apps shows the mic switch, a network tip and a stop button. The room's own
 * screen-share state is watched, so the listener hears when this user's share really begins and
 * ends, and the service only sends frames in between.
 */
public class PublishAsHolder implements OnAsServiceListener {
    private static final String TAG = "PublishAsHolder";
    private static final int REQUEST_OVERLAY_PERMISSION = 1101;
    private static final long WATCH_INTERVAL = 500;

    private final AsSendImpl mAsSendImpl = new AsSendImpl();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPublishAsHolderListener mListener;
    private Activity mActivity;

    private View mFloatView;
    private View mFloatMic;
    private TextView mFloatNetTip;
    private WindowManager.LayoutParams mFloatParams;
    /** Distance of the float window's corner from the screen's right and bottom edge. */
    private int nFloatRight;
    private int nFloatBottom;

    private boolean bWatching;
    private boolean bSelfAsPlaying;
    /** This user asked to stop, so the end seen in the room needs no stop of its own. */
    private boolean bAsStopping;
    private boolean bSelectedMic;

    public interface OnPublishAsHolderListener {
        void onAsStart();

        void onAsEnd();

        /**
         * The mic was switched from the float window; bOn is the room button's selected state
         * (selected means the mic is closed).
         */
        void onAsMicOperation(boolean bOn);
    }

    public PublishAsHolder() {
        mAsSendImpl.setOnAsServiceListener(this);
    }

    public void setOnPublishAsHolderListener(OnPublishAsHolderListener listener) {
        mListener = listener;
    }

    /**
     * Starts sharing. (x, y) is where the float window's top left corner goes. Without the
     * permission to draw over other apps, the user is first sent to grant it; onActivityResult
     * goes on from there.
     */
    public void asStart(Activity activity, int x, int y, boolean hardEncode) {
        mActivity = activity;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        nFloatRight = dm.widthPixels - x;
        nFloatBottom = dm.heightPixels - y;
        mAsSendImpl.setAsHardEncode(hardEncode);
        if (!canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
                return;
            } catch (RuntimeException e) {
                GenseeLog.w(TAG, "asStart no overlay settings " + e);
            }
        }
        startProjection();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION && mActivity != null) {
            // Shares either way; without the permission there is just no float window.
            startProjection();
        }
    }

    private void startProjection() {
        bAsStopping = false;
        if (canDrawOverlays(mActivity)) {
            mAsSendImpl.asAddFloatWindowView(getFloatView(), getFloatParams());
        }
        mAsSendImpl.startAsProjection(mActivity);
        startWatch();
    }

    /**
     * Stops sharing from the room's own button; the room stays in front.
     */
    public void asStopItemMore() {
        bAsStopping = true;
        mAsSendImpl.onlyStopAsProjection();
        mAsSendImpl.onAsPushModeEnd();
        removeFloatWindow();
    }

    public void asDestroy() {
        stopWatch();
        mAsSendImpl.destroyAsProjection();
        mAsSendImpl.onAsPushModeEnd();
        bSelfAsPlaying = false;
    }

    public void asFloatNetTip(final boolean isShow) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFloatNetTip != null) {
                    mFloatNetTip.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * The logo drawn on the shared frames, with its top and right margin.
     */
    public void setVideoDataPng(Bitmap bitmap, int marginTop, int marginRight) {
        mAsSendImpl.setVideoDataPng(bitmap, marginTop, marginRight);
    }

    /**
     * Mirrors the room's mic button (selected means closed) on the float window.
     */
    public void setSelectedMic(boolean selected) {
        bSelectedMic = selected;
        if (mFloatMic != null) {
            mFloatMic.setSelected(selected);
        }
    }

    private View getFloatView() {
        if (mFloatView == null) {
            Context context = mActivity.getApplicationContext();
            mFloatView = LayoutInflater.from(context).inflate(R.layout.layout_as_float_window, null);
            mFloatMic = mFloatView.findViewById(R.id.as_float_mic);
            mFloatNetTip = (TextView) mFloatView.findViewById(R.id.as_float_net_tip);
            mFloatMic.setSelected(bSelectedMic);
            mFloatMic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        RTLive.getIns().audioOpenMic();
                    } else {
                        RTLive.getIns().audioCloseMic();
                    }
                    setSelectedMic(!v.isSelected());
                    if (mListener != null) {
                        mListener.onAsMicOperation(bSelectedMic);
                    }
                }
            });
            mFloatView.findViewById(R.id.as_float_stop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAsSendImpl.stopAsConfirm();
                }
            });
        }
        return mFloatView;
    }

    private WindowManager.LayoutParams getFloatParams() {
        if (mFloatParams == null) {
            mFloatParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mFloatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                mFloatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mFloatParams.format = PixelFormat.RGBA_8888;
            mFloatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mFloatParams.gravity = Gravity.LEFT | Gravity.TOP;
            mFloatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mFloatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        mFloatParams.x = Math.max(0, dm.widthPixels - nFloatRight);
        mFloatParams.y = Math.max(0, dm.heightPixels - nFloatBottom);
        return mFloatParams;
    }

    private void removeFloatWindow() {
        if (mFloatView != null && mFloatView.getParent() != null && mActivity != null) {
            WindowManager wm = (WindowManager) mActivity.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mFloatView);
        }
    }

    private static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @Override
    public void onAsRotationChanged(int rotation) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFloatView != null && mFloatView.getParent() != null && mActivity != null) {
                    WindowManager wm = (WindowManager) mActivity.getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    wm.updateViewLayout(mFloatView, getFloatParams());
                }
            }
        });
    }

    /**
     * Asked from the float window while the app is in the background, so the dialog is an
     * overlay window of the service.
     */
    @Override
    public void showAsStopConfirmDialog(final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setMessage(R.string.as_stop_confirm)
                        .setNegativeButton(R.string.as_cancel, null)
                        .setPositiveButton(R.string.as_stop, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bAsStopping = true;
                                mAsSendImpl.stopAsProjection();
                                mAsSendImpl.onAsPushModeEnd();
                            }
                        }).create();
                if (!(context instanceof Activity) && dialog.getWindow() != null) {
                    dialog.getWindow().setType(getFloatParams().type);
                }
                dialog.show();
            }
        });
    }

    private final Runnable watchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!bWatching) {
                return;
            }
            boolean playing = RTRoom.getIns().getAsEvent() != null
                    && ((AsEventImpl) RTRoom.getIns().getAsEvent()).isSelfAsPlaying();
            if (playing != bSelfAsPlaying) {
                bSelfAsPlaying = playing;
                if (playing) {
                    // The room accepted this user's share: frames may go out now.
                    mAsSendImpl.onAsPushModeBegin();
                    mAsSendImpl.onAsBegin();
                    if (mListener != null) {
                        mListener.onAsStart();
                    }
                } else {
                    // Ended by this user or by the room; in the latter case capture stops too.
                    mAsSendImpl.onAsPushModeEnd();
                    if (!bAsStopping) {
                        mAsSendImpl.onlyStopAsProjection();
                        removeFloatWindow();
                    }
                    bAsStopping = false;
                    if (mListener != null) {
                        mListener.onAsEnd();
                    }
                }
            }
            mHandler.postDelayed(this, WATCH_INTERVAL);
        }
    };

    private void startWatch() {
        if (!bWatching) {
            bWatching = true;
            mHandler.post(watchRunnable);
        }
    }

    private void stopWatch() {
        bWatching = false;
        mHandler.removeCallbacks(watchRunnable);
    }
}
