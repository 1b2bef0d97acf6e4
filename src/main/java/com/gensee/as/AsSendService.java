/*
 * Captures the screen through a MediaProjection into an ImageReader, strips row padding from each
 * RGBA frame and keeps only the newest frame for a send thread. That thread resends the latest
 * frame about fps times per second, drawing an optional logo onto it first. On the software path
 * it pushes raw RGBA through the room's AS event, with one push in flight at a time. On the
 * hardware path it converts frames to YV12 for a hardware encoder, whose output is queued for a
 * second thread that retries each packet until its push reports success. Projection, virtual
 * display and orientation work all run on a looper thread reached through mHandler. Frames flow
 * only while both onAsPushModeBegin and onAsBegin have set their flags.
 */
package com.gensee.as;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.gensee.convert.VideoCoreLibrary;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRTEvent;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.VideoHardEncoded;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AsSendService extends Service implements OnVideoHardEncodeDataCallback {
    public static final String KEY_INTENT_MESSENGER = "KEY_INTENT_MESSENGER";
    /**
     * States of nAsSendFlag for the hardware send thread: BEGIN is restored after each packet is
     * delivered, and the push callback sets SUCCESS or FAILURE.
     */
    private static final int AS_SEND_BEGIN = 0;
    private static final int AS_SEND_SUCCESS = 1;
    private static final int AS_SEND_FAILURE = -1;
    private static final String TAG = "AsSendService";
    private static final String SCREENCAP_NAME = "screencap";
    private static final int VIRTUAL_DISPLAY_FLAGS =
            DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY |
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    private int mDensity;
    private Display mDisplay;
    private int mRotation;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection sMediaProjection;
    private Looper mLooper;
    private VirtualDisplay mVirtualDisplay;
    private Handler mHandler;
    private ImageReader mImageReader;
    /**
     * Holds at most one pending frame, because addData moves any older unsent frame into
     * asRecoverDataList before adding the new one.
     */
    private List<AsData> asDataList = null;
    /**
     * Pool of spent AsData objects; the image listener takes one back so its byte array can be
     * reused instead of allocating a new frame each time.
     */
    private List<AsData> asRecoverDataList = null;
    private AtomicInteger nAsSendFlag = new AtomicInteger(AS_SEND_BEGIN);
    /**
     * Monitor the hardware send thread waits on until the push callback reports; bHaveSend is set
     * under the same lock so a result is never missed.
     */
    private Object mAsHardEncodeObject = new Object();
    /**
     * Monitor the hardware send thread sleeps on while asHardEncodeList is empty;
     * onVideoHardEncodeData notifies it after queueing a packet.
     */
    private Object mAsHardEncodeNotify = new Object();
    private List<AsHardEncodeData> asHardEncodeList = new ArrayList<>();
    private AsHardEncodeData mPreHardEncodeData = null;
    /**
     * Together with bAsBegin this gates the pipeline: the image listener drops frames and the
     * hardware path releases the encoder unless both are true.
     */
    private AtomicBoolean bAsPushBegin = new AtomicBoolean(false);
    private AtomicBoolean bAsBegin = new AtomicBoolean(false);
    private Thread asSendThread = null;
    /**
     * Keeps the send loop alive; onCreate sets it before starting the thread and onDestroy clears
     * it.
     */
    private AtomicBoolean bAsSendRunning = new AtomicBoolean(false);
    /**
     * While true, the send thread parks on asObject until startMediaProjection clears it and calls
     * notifyAll.
     */
    private AtomicBoolean bAsSendStop = new AtomicBoolean(false);
    private Object asObject = new Object();
    /**
     * The frame actually sent each tick; it is resent unchanged when no new capture has arrived.
     */
    private AsData mLastData = null;
    private long nSendTime = Calendar.getInstance().getTimeInMillis();
    private int nSendFrameCount = 0;
    private int nVideoPngMarginTop, nVideoPngMarginRight;
    private OnAsImplListener mOnAsImplListener;

    public void setOnAsServiceListener(OnAsServiceListener mOnAsServiceListener) {
        this.mOnAsServiceListener = mOnAsServiceListener;
    }

    private OnAsServiceListener mOnAsServiceListener;

    public void setOnAsImplListener(OnAsImplListener mOnAsImplListener) {
        this.mOnAsImplListener = mOnAsImplListener;
    }

    public interface OnAsImplListener {
        void onAsStart();
    }

    /**
     * Send loop: it checks for a pause, takes the newest captured frame into mLastData (adding the
     * logo if one is set), sends mLastData, then sleeps to hold the frame rate.
     */
    private Runnable asSendRunnable = new Runnable() {
        @Override
        public void run() {
            while (bAsSendRunning.get()) {
                long nCurTime = 0, nAfterTime = 0;
                nCurTime = Calendar.getInstance().getTimeInMillis();
                // The pause check happens once per pass; after notifyAll wakes the thread, the
                // loop goes straight on to read frames.
                synchronized (asObject) {
                    if (bAsSendStop.get()) {
                        try {
                            asObject.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // removeData returns null when nothing new was captured since the last tick. In
                // that case the previous mLastData is sent again, so the stream keeps its rate on
                // a static screen.
                AsData mData = removeData();
                if (mData != null && mData.data != null) {
                    if (mLastData == null) {
                        mLastData = new AsData();
                    }
                    mLastData.width = mData.width;
                    mLastData.height = mData.height;
                    // The target array is reallocated only when the frame size changes, for
                    // example after a rotation rebuilds the virtual display.
                    if (mLastData.data == null || mLastData.data.length != mData.data.length) {
                        mLastData.data = new byte[mData.data.length];
                    }

                    // The logo is drawn on a temporary bitmap built from the captured pixels and
                    // then written into mLastData, so mData.data itself stays unmodified.
                    if (null != mBitmapVideoPng) {
                        Bitmap mSourceBitmap = Bitmap.createBitmap(mData.width, mData.height, Bitmap.Config.ARGB_8888);
                        mSourceBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mData.data));
                        getVideoLogotBitmap(mSourceBitmap, mBitmapVideoPng, mData.width, mData.height, nVideoPngMarginTop, nVideoPngMarginRight);
                        mSourceBitmap.copyPixelsToBuffer(ByteBuffer.wrap(mLastData.data));
                        if (null != mSourceBitmap && !mSourceBitmap.isRecycled()) {
                            mSourceBitmap.recycle();
                        }
                    } else {
                        System.arraycopy(mData.data, 0, mLastData.data, 0, mData.data.length);
                    }

                    // Returns the consumed frame to the pool the image listener draws from.
                    addRecoverData(mData);
                }

                if (mLastData != null) {
                    long mCurTime = Calendar.getInstance().getTimeInMillis();
                    // Logs and resets the per-second send count once more than 1000 ms have
                    // passed.
                    if (mCurTime - nSendTime > 1000) {
                        GenseeLog.d(TAG, "asSendRunnable send as data per coutn = " + nSendFrameCount);
                        nSendFrameCount = 0;
                        nSendTime = mCurTime;
                    }
                    nSendFrameCount++;
                    sendAsData(mLastData);
                }

                nAfterTime = Calendar.getInstance().getTimeInMillis();
                int nWaitTime = (int) (nAfterTime - nCurTime);
                try {
                    // With fps 5 the threshold is 1000/5-5 = 195 ms. If the work took 40 ms, the
                    // thread still sleeps the full 195 ms, so a pass lasts about 235 ms. If the
                    // work took 195 ms or more, there is no sleep and a warning is logged.
                    if (nWaitTime < 1000 / fps - 5) {
                        Thread.sleep(1000 / fps - 5);
                    } else {
                        GenseeLog.w(TAG, "asSendRunnable spend time = " + nWaitTime);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            GenseeLog.i(TAG, "asSendThread send thread exit");
        }
    };

    /**
     * Software mode pushes the RGBA frame directly; hardware mode hands it to the encoder, whose
     * output leaves through onVideoHardEncodeData.
     */
    private void sendAsData(AsData mData) {
        if (!isAsHardEncoded) {
            // Only one software push may be in flight: the flag is set before pushAsData and
            // cleared by its callback. Ticks that arrive meanwhile are dropped, and the next tick
            // resends mLastData.
            if (bSendAsFlag.get()) {
                GenseeLog.w(TAG, "sendAsData filter data");
                return;
            }
            bSendAsFlag.set(true);
            if (asDataList.size() >= 1) {
                GenseeLog.w(TAG, "AsSoftData asDataList size = " + asDataList.size());
            }
            IRTEvent.IAsEvent mAsEvent = RTRoom.getIns().getAsEvent();
            GenseeLog.i(TAG, "pushAsData start");
            // Arguments are pixel data, frame rate, a format value of 2 for raw frames (the
            // hardware path passes videoParam.fmt instead), then width and height.
            if (!((AsEventImpl) mAsEvent).pushAsData(mData.data, fps, 2, mData.width, mData.height, new OnTaskRet() {
                @Override
                public void onTaskRet(boolean b, int i, String s) {
                    bSendAsFlag.set(false);
                    GenseeLog.i(TAG, "pushAsData end");
                }
            })) {
                // A false return clears the flag at once so the next tick can try again.
                bSendAsFlag.set(false);
            }
        } else {
            // Releasing here lets onAsData recreate the encoder lazily, at the current frame size,
            // once both flags are set again.
            if (!bAsPushBegin.get() || !bAsBegin.get()) {
                releaseHardEncoder();
                return;
            }

            // Backpressure: the frame is skipped while two or more encoded packets are still
            // waiting to be pushed.
            if (getHardEncodeDataSize() >= 2) {
                GenseeLog.w(TAG, "AsHardEncodeData send exception");
                return;
            }

            onAsData(mData.width, mData.height, mData.data);
        }
    }

    /**
     * One RGBA frame packed as width*height*4 bytes, with no row padding.
     */
    private class AsData {
        private byte[] data;
        private int width, height;
    }

    private class AsHardEncodeData {
        private byte[] data;
        private VideoParam videoParam;
    }

    /**
     * Clears both gates, so a later onAsBegin alone does not resume frames until onAsPushModeBegin
     * runs too.
     */
    public void onAsPushModeEnd() {
        bAsPushBegin.set(false);
        bAsBegin.set(false);
    }

    public void onAsPushModeBegin() {
        bAsPushBegin.set(true);
    }

    public void onAsBegin() {
        bAsBegin.set(true);
    }

    /**
     * Builds a notification whose tap reopens the given activity's class and puts the service in
     * the foreground with notification id 1. On API 26 and above it first creates the
     * high-importance channel the builder is bound to.
     */
    public void setConnectActivity(Activity activity) {
        Intent intent = new Intent(this, activity.getClass());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "com.gensee.rtsdk";
            String CHANNEL_ONE_NAME = "Channel One";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setDescription("123");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ONE_ID);
        }

        // The small icon is the launcher icon rendered by getAppIconBitmap.
        Icon icon = Icon.createWithBitmap(getAppIconBitmap());
        Notification notification1 = builder.setContentTitle(getAppName()).setContentText(getLocaleContentText())
                .setContentIntent(pendingIntent).setSmallIcon(icon).build();
        startForeground(1, notification1);
    }

    /**
     * Joins language and country, for example "zh-TW". Only zh-CN and zh-TW get the Chinese text;
     * "zh-HK" and every other locale get the English text.
     */
    private String getLocaleContentText() {
        Locale locale = Locale.getDefault();
        String localeString = locale.getLanguage() + "-" + locale.getCountry();
        if (localeString.contains("zh-CN") || localeString.contains("zh-TW")) {
            return "桌面共享中...";
        }
        return "Sharing desktop...";
    }

    /**
     * Returns the application label converted to String by concatenation, or null if the lookup
     * throws.
     */
    public String getAppName() {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String name = "" + info.loadLabel(pm);
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Renders the app icon drawable at its intrinsic size, using ARGB_8888 unless the drawable is
     * opaque, in which case RGB_565 is used. Any exception, including from a non-positive
     * intrinsic size, yields null.
     */
    private Bitmap getAppIconBitmap() {
        try {
            PackageManager pm = getApplication().getPackageManager();
            Drawable drawable = pm.getApplicationInfo(getApplicationContext().getPackageName(), 0).loadIcon(pm);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private List<byte[]> asSoftList = new ArrayList<>();

    private synchronized void addAsSoftList(byte[] data) {
        asSoftList.add(data);
    }

    private synchronized byte[] removeAsSoft() {
        if (asSoftList.size() > 0) {
            return asSoftList.remove(0);
        } else {
            return null;
        }
    }

    /**
     * The lists must exist before the send thread starts, because its first pass calls removeData.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        asDataList = new ArrayList<>();
        asRecoverDataList = new ArrayList<>();
        fps = 5;
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // mLooper and mHandler are assigned on this new thread, so they become valid only after it
        // has run. startMediaProjection and the other handler users depend on that.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                GenseeLog.i(TAG, "handler looper finish1");
                // Looper.prepare must come before new Handler(), which binds to the calling
                // thread's looper.
                Looper.prepare();
                mLooper = Looper.myLooper();
                mHandler = new Handler();
                // Blocks here, handling posted work, until onDestroy calls quitSafely.
                Looper.loop();
                GenseeLog.i(TAG, "handler looper finish");
            }
        };
        mThread.start();
        asSendThread = new Thread(asSendRunnable);
        // The flag is set before start so the loop's first check cannot see false and exit at
        // once.
        bAsSendRunning.set(true);
        asSendThread.start();
    }

    private AtomicBoolean bSendAsFlag = new AtomicBoolean(false);
    private int nAsWidth = 540;
    private int nAsHegith = 960;
    /**
     * Target frames per second; it drives the send loop's sleep and is passed to pushAsData and
     * the encoder.
     */
    private int fps = 5;
    private boolean isAsHardEncoded = false;

    /**
     * Changing the mode releases any encoder. Turning it off also ends the hardware send thread at
     * its next loop check.
     */
    public void setAsHardEncoded(boolean open) {
        if (isAsHardEncoded != open) {
            isAsHardEncoded = open;
            releaseHardEncoder();
        }
        GenseeLog.d(TAG, "setAsHardEncoded isAsHardEncoded = " + open);
    }

    long nTime = Calendar.getInstance().getTimeInMillis();
    int frameCount = 0;
    boolean bFirstFrame = false;
    long nPreTime = Calendar.getInstance().getTimeInMillis();
    private Bitmap mBitmapVideoPng;

    /**
     * When capture is already running, this only re-enables push mode and begin on the routine.
     * Otherwise it starts AsTransparentActivity, flagged as a new task because it is launched from
     * a service.
     */
    public void asAuthorization() {
        if (isAsStarted) {
            RTRoom.getIns().getRoutine().asPushModeEnable(true, null);
            RTRoom.getIns().getRoutine().asBegin(false, null);
        } else {
            Intent mIntent = new Intent(AsSendService.this, AsTransparentActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        }
    }

    public void asAuthorizationFailure() {

    }

    private boolean isAsStarted = false;

    /**
     * Order matters: the service resets send state and wakes the paused send thread, re-adds the
     * floating view, tells the routine to start pushing, and only then creates the projection and
     * virtual display on mHandler. resultCode and data are the screen-capture permission result
     * that getMediaProjection requires.
     */
    public void startMediaProjection(int resultCode, Intent data, int mDensity, Display mDisplay) {
        mRotation = mDisplay.getRotation();
        if (mOnAsImplListener != null) {
            mOnAsImplListener.onAsStart();
        }
        // Dropping queued frames and mLastData keeps a frame from an earlier session from being
        // resent.
        asDataList.clear();
        isAsStarted = true;
        bAsSendStop.set(false);
        mLastData = null;
        synchronized (asObject) {
            asObject.notifyAll();
        }

        if (windowView != null && wLayoutParams != null) {
            asAddFloatWindowView(windowView, wLayoutParams);
        }
        RTRoom.getIns().getRoutine().asPushModeEnable(true, null);
        RTRoom.getIns().getRoutine().asBegin(false, null);
        sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        this.mDensity = mDensity;
        this.mDisplay = mDisplay;
        // Registering on mHandler makes onStop run on the same thread that owns the display and
        // reader.
        sMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);
        createVirtualDisplay();
        mOrientationChangeCallback = new OrientationChangeCallback(this);
        // Polls rotation every 500 ms in addition to the sensor listener, which reports only when
        // it can detect orientation.
        mHandler.post(orientationRunnable);
        if (mOrientationChangeCallback.canDetectOrientation()) {
            mOrientationChangeCallback.enable();
        }
    }

    /**
     * Rebuilds capture for the new rotation on mHandler's thread. The old listener is detached
     * before createVirtualDisplay closes the old reader and makes a new one sized for the new
     * orientation.
     */
    public void rotationChanged() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mVirtualDisplay != null) {
                        mVirtualDisplay.release();
                    }

                    if (mImageReader != null) {
                        mImageReader.setOnImageAvailableListener(null, null);
                    }
                    createVirtualDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Pauses the send thread first, then releases the encoder, ends AS and stops orientation
     * polling. Stopping the projection is posted to mHandler, where
     * MediaProjectionStopCallback.onStop releases the display.
     */
    public void onlyStopProjection() {
        bAsSendStop.set(true);
        isAsStarted = false;
        releaseHardEncoder();
        RTRoom.getIns().getRoutine().asEnd(null);
        if (mOrientationChangeCallback != null) {
            mOrientationChangeCallback.disable();
        }
        removeOrientationRunnable();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sMediaProjection != null) {
                    sMediaProjection.stop();
                }
            }
        });

        asDataList.clear();
    }

    /**
     * Also detaches the floating view and clears the logo, unlike onlyStopProjection.
     */
    public void stopProjection() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowView != null && windowView.getParent() != null) {
            windowManager.removeView(windowView);
        }
        onlyStopProjection();
        mBitmapVideoPng = null;
    }

    /**
     * Captures at half the real screen size, rounded up to multiples of 16. For a 1080x2340
     * screen: 540 % 16 = 12, so the width becomes 544; 1170 % 16 = 2, so the height becomes 1184.
     */
    private void createVirtualDisplay() {
        Point screenSize = new Point();
        mDisplay.getSize(screenSize);
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getRealMetrics(metrics);
        int w = metrics.widthPixels / 2;
        int h = metrics.heightPixels / 2;
        // align width and height up to a multiple of 16
        int onew = w % 16;
        if (onew != 0) {
            onew = 16 - onew;
            w = w + onew;
        }
        int oneh = h % 16;
        if (oneh != 0) {
            oneh = 16 - oneh;
            h = h + oneh;
        }
        GenseeLog.d(TAG, "createVirtualDisplay width = " + w + " height = " + h);
        // start capture reader
        if (mImageReader != null) {
            mImageReader.close();
        }
        // RGBA_8888 gives the 4 bytes per pixel the copy code assumes. Two buffers let
        // acquireLatestImage skip stale images.
        mImageReader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 2);
        mVirtualDisplay = sMediaProjection.createVirtualDisplay(SCREENCAP_NAME, w, h,
                mDensity, VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, mHandler);
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
    }

    /**
     * Records the frame size so initHardEncoder can build the encoder from the first frame. The
     * YV12 buffer is width*height*3/2 bytes, for example 544*1184*3/2 = 966144. The encode call
     * runs under mEncoderLock so releaseHardEncoder cannot null the encoder mid-call.
     */
    private void onAsData(final int width, final int height, byte[] data) {
        if (mRealWidth != width || mRealHeight != height) {
            mRealWidth = width;
            mRealHeight = height;
        }

        if (isAsHardEncoded && mVideoHardEncoded == null) {
            initHardEncoder();
        }

        byte[] yv12 = new byte[width * height * 3 / 2];
        VideoCoreLibrary.RGBABYTEtoYV12(data, width, height, yv12);
        if (isAsHardEncoded) {
            synchronized (mEncoderLock) {
                if (mVideoHardEncoded != null) {
                    mVideoHardEncoded.sendEncodeFrame(yv12, width, height, 0);
                }
            }
        }
    }

    /**
     * Keeps only the newest frame: an unsent older frame goes to the recover pool instead of being
     * queued.
     */
    private synchronized void addData(AsData data) {
        if (asDataList.size() > 0) {
            asRecoverDataList.addAll(asDataList);
            asDataList.clear();
        }
        asDataList.add(data);
    }

    private synchronized void addRecoverData(AsData data) {
        asRecoverDataList.add(data);
    }

    /**
     * Takes pooled frames oldest first; null means the caller must allocate a new AsData.
     */
    private synchronized AsData removeRecoverData() {
        if (asRecoverDataList.size() > 0) {
            return asRecoverDataList.remove(0);
        }
        return null;
    }

    /**
     * Takes the last entry, which given addData is the only one.
     */
    private synchronized AsData removeData() {
        if (asDataList.size() > 0) {
            return asDataList.remove(asDataList.size() - 1);
        }
        return null;
    }

    /**
     * Scratch copy of the image including row padding; used only on mHandler's thread, where the
     * listener runs.
     */
    private byte[] mImageData = null;

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {

                try {
                    // Skips older queued images and may return null; failures here end the
                    // callback.
                    image = mImageReader.acquireLatestImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Checked after acquiring, so a dropped image is still closed in finally and the
                // reader's two slots do not fill up.
                if (!bAsBegin.get() || !bAsPushBegin.get()) {
                    return;
                }

                if (image != null) {
                    long nCurTime = Calendar.getInstance().getTimeInMillis();
                    if (nCurTime - nTime > 1000) {
                        GenseeLog.i(TAG, "onImageAvailable read framecount count per = " + frameCount);
                        nTime = nCurTime;
                        frameCount = 0;
                    }
                    frameCount++;
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int mPixelStride = planes[0].getPixelStride();
                    int mRowStride = planes[0].getRowStride();
                    int nSourceWidth = image.getWidth();
                    int nSourceHeight = image.getHeight();
                    // Padding is in bytes. Example: width 544, pixel stride 4 and row stride 2240
                    // give 2240 - 2176 = 64 bytes, so nRawWidth = 544 + 64/4 = 560 pixels per
                    // stored row.
                    int nRowPadding = mRowStride - mPixelStride * nSourceWidth;
                    AsData mData = removeRecoverData();
                    if (mData == null) {
                        mData = new AsData();
                    }
                    int nRawWidth = nSourceWidth + nRowPadding / mPixelStride;
                    if (mImageData == null || mImageData.length != nRawWidth * nSourceHeight * 4) {
                        mImageData = new byte[nSourceHeight * nRawWidth * 4];
                    }
                    // Copies no more than the buffer holds, since the last row may lack its
                    // padding.
                    buffer.get(mImageData, 0, Math.min(buffer.remaining(), mImageData.length));
                    mData.width = nSourceWidth;
                    mData.height = nSourceHeight;
                    if (mData.data == null || mData.data.length != mData.width * mData.height * 4) {
                        mData.data = new byte[mData.width * mData.height * 4];
                    }

                    // With padding, each row's first width*4 bytes are copied to strip the
                    // padding; without padding, one bulk copy is enough.
                    if (nRowPadding > 0) {
                        for (int i = 0; i < mData.height; i++) {
                            System.arraycopy(mImageData, i * nRawWidth * 4, mData.data, mData.width * i * 4, mData.width * 4);
                        }
                    } else {
                        System.arraycopy(mImageData, 0, mData.data, 0, mData.data.length);
                    }
                    addData(mData);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // Closing frees the reader slot; without it acquireLatestImage would run out of
                // buffers.
                if (image != null) {
                    image.close();
                }
            }
        }
    }

    /**
     * Read on every send tick; a null bitmap means no logo is drawn.
     */
    public void setVideoDataPng(Bitmap mBitmapVideoPng, int nVideoPngMarginTop, int nVideoPngMarginRight) {
        this.mBitmapVideoPng = mBitmapVideoPng;
        this.nVideoPngMarginTop = nVideoPngMarginTop;
        this.nVideoPngMarginRight = nVideoPngMarginRight;
    }

    /**
     * Draws the logo into the top-right corner of the given bitmap and returns that same bitmap.
     * The logo's drawn width is 20% of density*720/320, capped at the video width. Example:
     * density 320 gives 720, and a 544-wide video caps it at 544. A 200-pixel logo then scales by
     * 544*0.2/200 = 0.544 to about 108.8 pixels, with its left edge at 544 - 108.8 - marginRight.
     */
    private Bitmap getVideoLogotBitmap(Bitmap mVideoBitmap, Bitmap mBitmapPng, int nVideoWidth, int nVideoHeight, int nVideoPngMarginTop, int nVideoPngMarginRight) {
        Canvas mCanvas = new Canvas(mVideoBitmap);
        BitmapDrawable mDrawable = new BitmapDrawable(mBitmapPng);
        mDrawable.setTargetDensity(mBitmapPng.getDensity());
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        // 设置绘图 Matrix，这里执行图片的缩放和平移
        Matrix mMatrix = new Matrix();
        int nOneSize = mBitmapPng.getDensity() * 720 / 320;
        if (nVideoWidth < nOneSize) {
            nOneSize = nVideoWidth;
        }
        float nScalei = nOneSize * 0.2F / mBitmapPng.getWidth();
        mMatrix.postScale(nScalei, nScalei);
        float nMLeft = nVideoWidth - nOneSize * 0.2F - nVideoPngMarginRight;
        int nMToper = nVideoPngMarginTop;
        mMatrix.postTranslate(nMLeft, nMToper); // 将图片调整到指定的位置
        mCanvas.concat(mMatrix);
        mDrawable.draw(mCanvas);
        return mVideoBitmap;
    }

    /**
     * Ignores the sensor angle and compares the display's rotation with mRotation, rebuilding
     * capture only when it changes.
     */
    private class OrientationChangeCallback extends OrientationEventListener {

        public OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Called both by the orientation listener and by orientationRunnable on mHandler's
            // thread, so the compare and update of mRotation are serialized.
            synchronized (this) {
                final int rotation = mDisplay.getRotation();
                if (rotation != mRotation) {
                    mRotation = rotation;
                    if (mOnAsServiceListener != null) {
                        mOnAsServiceListener.onAsRotationChanged(mRotation);
                    }
                    rotationChanged();
                }
            }
        }

    }

    private OrientationChangeCallback mOrientationChangeCallback;

    /**
     * When the projection stops, the virtual display is released, the image listener detached and
     * orientation tracking stopped on mHandler, and then this callback unregisters itself.
     */
    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVirtualDisplay != null)
                        mVirtualDisplay.release();

                    if (mImageReader != null)

                        mImageReader.setOnImageAvailableListener(null, null);

                    if (mOrientationChangeCallback != null)
                        mOrientationChangeCallback.disable();

                    removeOrientationRunnable();

                    sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                }
            });
        }
    }

    /**
     * Reposts itself every 500 ms while the callback exists; removeOrientationRunnable cancels it.
     */
    private Runnable orientationRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOrientationChangeCallback != null) {
                mOrientationChangeCallback.onOrientationChanged(0);
                mHandler.postDelayed(this, 500);
            }
        }
    };

    private void removeOrientationRunnable() {
        mHandler.removeCallbacks(orientationRunnable);
    }

    /**
     * Binder of service
     */
    public class AsServiceBinder extends Binder {
        public AsSendService getService() {
            return AsSendService.this;
        }
    }

    /**
     * stopProjection posts its projection stop to mHandler before the looper is quit, and
     * quitSafely still runs messages already due. Clearing the flags and interrupting the threads
     * breaks their waits and sleeps, so the loops see the cleared flags and exit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseHardEncoder();
        if (mOrientationChangeCallback != null) {
            mOrientationChangeCallback.disable();
        }
        stopForeground(true);
        stopProjection();
        if (mLooper != null) {
            mLooper.quitSafely();
            mLooper = null;
        }
        bAsSendRunning.set(false);
        isAsHardEncoded = false;
        if (mAsHardEncodeThread != null) {
            mAsHardEncodeThread.interrupt();
            mAsHardEncodeThread = null;
        }
        if (asSendThread != null) {
            asSendThread.interrupt();
            asSendThread = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, and each one hands back this same service instance.
        return new AsServiceBinder();
    }

    protected VideoHardEncoded mVideoHardEncoded;
    private int mRealWidth, mRealHeight;
    private final Object mEncoderLock = new Object();

    /**
     * The encoder uses the size of the frame that triggered it, the current fps and 600000 as the
     * bit rate; its output returns to onVideoHardEncodeData.
     */
    private void initHardEncoder() {
        if (mVideoHardEncoded == null) {
            mVideoHardEncoded = new VideoHardEncoded(mRealWidth, mRealHeight, null);
            mVideoHardEncoded.setFps(fps);
            mVideoHardEncoded.setBitRate(600000);
            mVideoHardEncoded.setOnVideoHardEncodeDataCallback(this);
            mVideoHardEncoded.start();
        }
    }

    private View windowView;
    private WindowManager.LayoutParams wLayoutParams;

    /**
     * Remembers the view and params so startMediaProjection can show them again. An attached view
     * is removed first, so the view is never added twice, and it is shown only while capture is
     * running.
     */
    public void asAddFloatWindowView(View windowView, WindowManager.LayoutParams wLayoutParams) {
        this.windowView = windowView;
        this.wLayoutParams = wLayoutParams;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowView.getParent() != null) {
            windowManager.removeView(windowView);
        }
        if (isAsStarted) {
            windowManager.addView(windowView, wLayoutParams);
        }
    }

    /**
     * Shares mEncoderLock with onAsData so the encoder is never released during sendEncodeFrame.
     */
    private void releaseHardEncoder() {
        synchronized (mEncoderLock) {
            if (mVideoHardEncoded != null) {
                mVideoHardEncoded.release();
                mVideoHardEncoded = null;
            }
        }
    }

    public void stopAsConfirm() {
        if (mOnAsServiceListener != null) {
            mOnAsServiceListener.showAsStopConfirmDialog(this);
        }
    }

    /**
     * Starts the consumer thread if none exists or the previous one has exited. It then queues the
     * packet and wakes the thread in case it is waiting on an empty queue.
     */
    @Override
    public void onVideoHardEncodeData(byte[] data, VideoParam videoParam) {
        if (mAsHardEncodeThread == null || !mAsHardEncodeThread.isAlive()) {
            mAsHardEncodeThread = new Thread(mAsHardEncodeRunnable);
            mAsHardEncodeThread.start();
        }

        AsHardEncodeData mData = new AsHardEncodeData();
        mData.data = data;
        mData.videoParam = videoParam;
        addHardEncodeData(mData);
        synchronized (mAsHardEncodeNotify) {
            mAsHardEncodeNotify.notifyAll();
        }
    }

    private Thread mAsHardEncodeThread;

    /**
     * The packet queue shares the service monitor with the frame lists; getHardEncodeDataSize
     * gives the sender its backpressure count.
     */
    private synchronized void addHardEncodeData(AsHardEncodeData data) {
        asHardEncodeList.add(data);
    }

    private synchronized AsHardEncodeData removeHardEncodeData() {
        if (asHardEncodeList.size() > 0) {
            return asHardEncodeList.remove(0);
        } else {
            return null;
        }
    }

    private synchronized int getHardEncodeDataSize() {
        return asHardEncodeList == null ? 0 : asHardEncodeList.size();
    }

    /**
     * Consumes packets in FIFO order, waits while the queue is empty, and holds each packet until
     * a push of it succeeds.
     */
    private Runnable mAsHardEncodeRunnable = new Runnable() {
        @Override
        public void run() {
            while (isAsHardEncoded) {
                mPreHardEncodeData = removeHardEncodeData();
                if (mPreHardEncodeData == null) {
                    synchronized (mAsHardEncodeNotify) {
                        try {
                            mAsHardEncodeNotify.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }
                while (nAsSendFlag.get() != AS_SEND_SUCCESS && isAsHardEncoded) {
                    if (mPreHardEncodeData == null) {
                        break;
                    }
                    IRTEvent.IAsEvent mAsEvent = RTRoom.getIns().getAsEvent();
                    final VideoParam videoParam = mPreHardEncodeData.videoParam;
                    final AtomicBoolean bHaveSend = new AtomicBoolean(false);
                    // The callback may run before or after this call returns; bHaveSend records
                    // whether it has already run.
                    if (!((AsEventImpl) mAsEvent).pushAsData(mPreHardEncodeData.data, fps, videoParam.fmt, videoParam.width, videoParam.height, new OnTaskRet() {
                        @Override
                        public void onTaskRet(boolean isSuccess, int result, String s) {
                            synchronized (mAsHardEncodeObject) {
                                bHaveSend.set(true);
                                nAsSendFlag.set(isSuccess ? AS_SEND_SUCCESS : AS_SEND_FAILURE);
                                mAsHardEncodeObject.notifyAll();
                                GenseeLog.i(TAG, "pushAsData p.fmt1 = " + videoParam.fmt + " nAsSendFlag = " + String.valueOf(nAsSendFlag));
                            }
                        }
                    })) {
                        // A false return is recorded as success, so the packet is discarded rather
                        // than retried.
                        nAsSendFlag.set(AS_SEND_SUCCESS);
                    }

                    synchronized (mAsHardEncodeObject) {
                        if (bHaveSend.get()) {
                            GenseeLog.i(TAG, "pushAsData p.fmt2 = " + videoParam.fmt + " nAsSendFlag = " + String.valueOf(nAsSendFlag) + " bHaveSend = " + bHaveSend.get());
                        }

                        // The thread waits only if the callback has not already reported, which
                        // avoids blocking on a notify that was sent before the wait began.
                        if (nAsSendFlag.get() != AS_SEND_SUCCESS && !bHaveSend.get()) {
                            try {
                                mAsHardEncodeObject.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            GenseeLog.i(TAG, "pushAsData p.fmt2 = " + videoParam.fmt + " nAsSendFlag = " + String.valueOf(nAsSendFlag));
                        }
                    }

                    // Success resets the flag for the next packet; failure sleeps 10 ms and pushes
                    // the same packet again while hardware mode stays on.
                    if (nAsSendFlag.get() == AS_SEND_SUCCESS) {
                        mPreHardEncodeData = null;
                        nAsSendFlag.set(AS_SEND_BEGIN);
                        break;
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            GenseeLog.i(TAG, "ashardencode send thread exit");
        }
    };
}
