/*
 * Hosts one camera preview child, either surface-based or texture-based, inside a frame layout and
 * forwards the local-video interface calls to it. The constructor creates the texture kind, and
 * switchPreview swaps the child through addPreviewView. When this view's size (onSizeChanged) or
 * the camera preview size (onPreviewSize) changes, updateParam is posted to resize the child so it
 * covers the frame with its aspect ratio kept and stays centered. Camera-info events from the
 * child come back through this class and are relayed to a listener the app sets on the wrapper.
 */
package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.beauty.IGSLocalVideoView;

public class LocalVideoViewEx extends FrameLayout implements IGSLocalVideoView, ILocalVideoView.OnCameraInfoListener {
    /**
     * Type codes for switchPreview, which ignores any other value; addPreviewView treats any value
     * other than PREVIEW_SURFACE as texture.
     */
    public final static int PREVIEW_SURFACE = 1;
    public final static int PREVIEW_TEXTURE = 2;
    private static final String TAG = "LocalVideoViewEx";
    /**
     * The current child; every delegating method forwards to it, and addPreviewView assigns it
     * from the constructor onward.
     */
    private IGSLocalVideoView mVideoView;
    /**
     * Last laid-out size of this view, compared in onSizeChanged to skip repeated layouts.
     */
    private int mW;
    private int mH;
    /**
     * Last preview size reported by the child; zero until the first onPreviewSize, which keeps
     * updateParam from acting.
     */
    private int mVideoW;
    private int mVideoH;
    /**
     * One shared instance: updateParam writes into it and addPreviewView reuses it, so a
     * replacement child starts with the last computed size and margins.
     */
    private FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);

    public LocalVideoViewEx(Context context) {
        this(context, null);


    }

    public LocalVideoViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalVideoViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addPreviewView(PREVIEW_TEXTURE);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GenseeLog.d(TAG, "onSizeChanged w = " + w + " h = " + h + " mW = " + mW + " mH = " + mH);
        if (mW != w || mH != h) {
            mW = w;
            mH = h;
            // Posting runs updateParam after the current layout pass instead of inside
            // onSizeChanged.
            post(new Runnable() {
                @Override
                public void run() {
                    updateParam();
                }
            });

        }

    }

    // Scales the preview to cover this view while keeping its aspect ratio, centered
    private void updateParam() {
        GenseeLog.d(TAG, "updateParam "
                + " mVideoW=" + mVideoW
                + " mVideoH=" + mVideoH
                + " mW=" + mW
                + " mH=" + mH
                + " videoView=" + mVideoView
        );
        // Any zero dimension, such as an unreported preview or an unlaid view, skips the update
        // and also avoids dividing by zero.
        if (mW > 0 && mH > 0 && mVideoH > 0 && mVideoW > 0) {
            float sw = 1.0f * mW / mVideoW;
            float sh = 1.0f * mH / mVideoH;
            // Taking the larger scale fills both axes; e.g. view 1080x1920 and video 640x480 give
            // sw=1.6875 and sh=4.0, so s=4.0 and the child becomes 2560x1920.
            float s = sw >= sh ? sw : sh;
            params.width = (int) (mVideoW * s);
            params.height = (int) (mVideoH * s);
            // Margins go negative when the child overflows, splitting the excess evenly; in the
            // example left and right become (1080-2560)/2 = -740 and top and bottom 0.
            params.rightMargin = params.leftMargin = (mW - params.width) / 2;
            params.topMargin = params.bottomMargin = (mH - params.height) / 2;
            if (mVideoView != null) {
                updateViewLayout((View) mVideoView, params);
            }
        }
    }

    /**
     * Rebuilds only when the current child is not already of the requested kind, so repeating a
     * call keeps the existing child.
     */
    public void switchPreview(int type) {
        GenseeLog.d(TAG, "switchPreview type" + type);
        if (type == PREVIEW_SURFACE) {
            if (!(mVideoView instanceof LocalVideoView)) {
                addPreviewView(type);
            }
        } else if (type == PREVIEW_TEXTURE) {
            if (!(mVideoView instanceof LocalTextureVideoView)) {
                addPreviewView(type);
            }
        }
    }

    private void addPreviewView(int type) {
        // Removing all children first leaves exactly one preview child attached.
        int childCount = getChildCount();
        if (childCount > 0) {
            removeAllViews();
        }

        Context context = getContext();
        mVideoView = PREVIEW_SURFACE == type ? new LocalVideoView(context) :
                new LocalTextureVideoView(context);

        // Registering this wrapper, not the app listener, routes child events through onCameraInfo
        // and onPreviewSize here, which keeps layout tracking working after a switch.
        mVideoView.setOnCameraInfoListener(this);
        addView((View) mVideoView, params);
    }

    @Override
    public boolean isCameraSwitchEnable() {
        return mVideoView.isCameraSwitchEnable();
    }

    @Override
    public void doCameraSwitch() {
        mVideoView.doCameraSwitch();
    }

    @Override
    public int getOrientation() {
        return mVideoView.getOrientation();
    }

    @Override
    public void setOrientation(int orientation) {
        mVideoView.setOrientation(orientation);
    }

    @Override
    public boolean isHolderCreated() {
        return mVideoView.isHolderCreated();
    }

    @Override
    public boolean close() {
        return mVideoView.close();
    }

    @Override
    public boolean open(Object holder, IVideoCoreInterface core) {
        return mVideoView.open(holder, core);
    }

    @Override
    public Camera getCamera() {
        return mVideoView.getCamera();
    }

    @Override
    public void setHardEncode(boolean hardEncode) {
        mVideoView.setHardEncode(hardEncode);
    }

    @Override
    public boolean isVideoHardEncode() {
        return mVideoView.isVideoHardEncode();
    }

    @Override
    public void setVideoSize(int width, int height) {
        mVideoView.setVideoSize(width, height);
    }

    @Override
    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener) {
        mVideoView.setOnCameraPermissionListener(onCameraPermissionListener);
    }

    /**
     * Held on the wrapper rather than the child, so it survives switchPreview; when null, relayed
     * events are dropped.
     */
    private ILocalVideoView.OnCameraInfoListener onAppCameraInfoListener;

    @Override
    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener listener) {
        onAppCameraInfoListener = listener;
    }

    @Override
    public void onCameraInfo(Camera camera, Camera.CameraInfo cameraInfo, int cameraRotation) {
        if (onAppCameraInfoListener != null) {
            onAppCameraInfoListener.onCameraInfo(camera, cameraInfo, cameraRotation);
        }
    }

    @Override
    public void onCameraOpen(boolean open) {
        if (onAppCameraInfoListener != null) {
            onAppCameraInfoListener.onCameraOpen(open);
        }
    }

    @Override
    public void onManualFocus(boolean manualFocus) {
        if (onAppCameraInfoListener != null) {
            onAppCameraInfoListener.onManualFocus(manualFocus);
        }
    }

    @Override
    public void onPreviewSize(int w, int h) {
        GenseeLog.d(TAG, "onPreviewSize w=" + w + " mVideoW=" + mVideoW + " h=" + h + " mVideoH=" + mVideoH);
        // Only a changed size is stored, laid out and relayed. Storing before posting lets the
        // posted run read the latest values even if several reports arrive before it runs.
        if (w != mVideoW || h != mVideoH) {
            mVideoW = w;
            mVideoH = h;
            post(new Runnable() {
                @Override
                public void run() {
                    GenseeLog.d(TAG, "onPreviewSize "
                            + " mVideoW=" + mVideoW
                            + " mVideoH=" + mVideoH
                    );
                    updateParam();

                }
            });
            if (onAppCameraInfoListener != null) {
                onAppCameraInfoListener.onPreviewSize(w, h);
            }
        }
    }

    @Override
    public void release() {
        mVideoView.release();
    }

    /**
     * Only the surface child has z-order; with the texture child this and setZOrderMediaOverlay do
     * nothing.
     */
    public void setZOrderOnTop(boolean onTop) {
        if (mVideoView instanceof LocalVideoView) {
            ((LocalVideoView) mVideoView).setZOrderOnTop(onTop);
        }
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (mVideoView instanceof LocalVideoView) {
            ((LocalVideoView) mVideoView).setZOrderMediaOverlay(isMediaOverlay);

        }
    }

    @Override
    public void setVideoCore(IVideoCoreInterface videoCore) {
        mVideoView.setVideoCore(videoCore);
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        mVideoView.setHardEncodeDataCallback(callback);
    }

    @Override
    public void setFps(int fps) {
        mVideoView.setFps(fps);
    }

    @Override
    public void setBitRate(int bitRate) {
        mVideoView.setBitRate(bitRate);
    }

    @Override
    public void switchFlashOnOrOff(boolean on) {
        mVideoView.switchFlashOnOrOff(on);
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        return mVideoView.isSupportFlashOnOrOff();
    }

    @Override
    public void focusOnTouch(double vx, double vy, int focusW, int focusH, int viewW, int viewH) {
        mVideoView.focusOnTouch(vx, vy, focusW, focusH, viewW, viewH);
    }

    @Override
    public boolean isSupportFocusAuto() {
        return mVideoView.isSupportFocusAuto();
    }

    @Override
    public void forceKeyFrame() {
        mVideoView.forceKeyFrame();
    }

    /**
     * Unlike the other forwarding methods, this one checks the child for null before calling it.
     */
    @Override
    public void reOpenCamera() {
        if (mVideoView != null) {
            mVideoView.reOpenCamera();
        }
    }

}
