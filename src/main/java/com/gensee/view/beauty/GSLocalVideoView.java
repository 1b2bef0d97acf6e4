/*
 * A black RelativeLayout that hosts the local camera preview. init adds one full-size centred
 * child for rendering, a TextureView unless type is changed, and creates a Camera2 or legacy
 * capture object bound to that child. Almost every public method passes through to mVideoCapture
 * behind a null check. After release sets it to null, these methods do nothing or return false, -1
 * or null. Surface and window callbacks from the child drive renderer setup, surfaceAvailable and
 * camera release. open configures the capture at once but posts cameraOpen to the view's message
 * queue.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VideoCapture;

import java.io.IOException;

public class GSLocalVideoView extends RelativeLayout implements IGSLocalVideoView, VideoCapture.OnCaptureCallBack, GSTextureView.OnTextureViewListener, GSGlSurfaceView.OnGlSurfaceViewListener {

    private static final String TAG = "GSLocalVideoView";

    /**
     * Set in init and set to null by release. The beauty and render calls cast it to
     * IGSVideoCapture, so both capture classes built in init must implement that interface.
     */
    private VideoCapture mVideoCapture;
    /**
     * The rendering child, a GSTextureView or GSGlSurfaceView, which also reports surface or
     * window events back to this view.
     */
    private IGSLocalVideoViewImp mVideoViewImp;

    /**
     * Field initialisers run before the constructor body, so this value is already in place when
     * init reads it.
     */
    private IGSLocalVideoViewType type = IGSLocalVideoViewType.TYPE_TEXTUREVIEW;

    public GSLocalVideoView(Context context) {
        this(context, null);
    }

    public GSLocalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so init runs exactly once per instance.
     */
    public GSLocalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void switchBeauty(boolean flag) {
        if (mVideoCapture != null) {
            ((IGSVideoCapture)mVideoCapture).switchBeauty(flag);
        }
    }

    private void init() {

        // Black shows wherever the preview does not cover the layout.
        setBackgroundColor(Color.BLACK);

        if (type == IGSLocalVideoViewType.TYPE_TEXTUREVIEW) {
            GSTextureView textureView = new GSTextureView(getContext());
            mVideoViewImp = textureView;
            textureView.setOnTextureViewListener(this);
        } else {
            GSGlSurfaceView gsGlSurfaceView = new GSGlSurfaceView(getContext());
            mVideoViewImp = gsGlSurfaceView;
            gsGlSurfaceView.setOnGlSurfaceViewListener(this);
        }

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView((View) mVideoViewImp, layoutParams);

        // The Camera2 or legacy implementation is chosen once, here, and kept for the view's
        // lifetime.
        if (VideoCapture.isUseCamera2()) {
            mVideoCapture = new GSVideoCamera2Capture(getContext(), mVideoViewImp);
        } else {
            mVideoCapture = new GSVideoCapture(getContext(), mVideoViewImp);
        }
        // Capture events come back to this view through the OnCaptureCallBack methods.
        mVideoCapture.setOnCaptureCallBack(this);
    }

    @Override
    public boolean isCameraSwitchEnable() {
        if (mVideoCapture == null) {
            return false;
        }
        return mVideoCapture.isCameraSwitchEnable();
    }

    @Override
    public void doCameraSwitch() {
        if (mVideoCapture != null) {
            mVideoCapture.doCameraSwitch();
        }
    }


    /**
     * Returns -1 when there is no capture object.
     */
    @Override
    public int getOrientation() {
        if (mVideoCapture == null) {
            return -1;
        }
        return mVideoCapture.getOrientation();
    }




    @Override
    public void setOrientation(int orientation) {
        if (mVideoCapture != null) {
            mVideoCapture.setOrientation(orientation);
        }

    }

    /**
     * Returns false and logs a warning when there is no capture object.
     */
    @Override
    public boolean close() {
        if (mVideoCapture != null) {
            return mVideoCapture.close();
        } else {
            GenseeLog.w(TAG, "close but videoCapture is null");
        }
        return false;
    }

    @Override
    public Camera getCamera() {
        if (mVideoCapture == null) {
            return null;
        }
        return mVideoCapture.getCamera();
    }

    @Override
    public void setHardEncode(boolean bHardDecode) {
        if (mVideoCapture != null) {
            mVideoCapture.setHardEncode(bHardDecode);
        }
    }

    @Override
    public boolean isVideoHardEncode() {
        if (mVideoCapture == null) {
            return false;
        }
        return mVideoCapture.isVideoHardEncode();
    }

    /**
     * Returns false in every case. The posted task runs later on the UI thread, so it checks the
     * capture again in case release ran in between.
     */
    @Override
    public boolean open(Object obj, IVideoCoreInterface iVideoCoreInterface) {
        if (mVideoCapture != null) {
            mVideoCapture.open(obj, iVideoCoreInterface);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }

                if (mVideoCapture != null) {
                    mVideoCapture.cameraOpen();
                }
            }
        });
        return false;
    }


    @Override
    public void setVideoSize(int localVideoWidth, int localVideoHeight) {
        if (mVideoCapture != null) {
            mVideoCapture.setVideoSize(getContext(), localVideoWidth, localVideoHeight);
        }
    }

    @Override
    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener) {
        if (mVideoCapture != null) {
            mVideoCapture.setOnCameraPermissionListener(onCameraPermissionListener);
        }
    }

    @Override
    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener onCameraInfoListener) {
        if (mVideoCapture != null) {
            mVideoCapture.setOnCameraInfoListener(onCameraInfoListener);
        }
    }

    /**
     * The texture renderer is set up on the new surface before the capture is told the surface is
     * ready.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mVideoCapture != null) {
            ((IGSVideoCapture)mVideoCapture).initTextureRender(surface, width, height);
        }
        surfaceAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        if (mVideoCapture != null) {
            ((IGSVideoCapture)mVideoCapture).changeSizeTextureRender(width, height);
        }
    }

    /**
     * The camera is released, and the renderer is left for release to free.
     */
    @Override
    public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
    }

    /**
     * The GL renderer is released first, then the camera.
     */
    @Override
    public void onGlDetachedFromWindow() {
        if (mVideoCapture != null) {
            ((IGSVideoCapture)mVideoCapture).releaseGlViewRender();
        }
        releaseCamera();
    }

    /**
     * Only signals surface readiness; no renderer setup happens on this path.
     */
    @Override
    public void onGlAttachedToWindow() {
        surfaceAvailable();
    }

    private void releaseCamera() {
        if (mVideoCapture != null) {
            GenseeLog.d(TAG, "videocapture releaseCamera");
            mVideoCapture.releaseCamera();
        }
    }

    /**
     * Fixed answers: no SurfaceTexture is exposed, the preview holder is never set here, and the
     * holder always counts as created.
     */
    @Override
    public SurfaceTexture getSurfaceTexTure() {
        return null;
    }

    @Override
    public boolean onSetPreviewHolder(Camera camera) throws IOException {
        return false;
    }

    /**
     * The isPreviewing value in the log is read before surfaceAvailable runs.
     */
    private void surfaceAvailable() {
        if (mVideoCapture != null) {
            GenseeLog.d(TAG, "videocapture surfaceAvailable capture.isPreviewing() = " + mVideoCapture.isPreviewing());
            mVideoCapture.surfaceAvailable();
        }
    }

    @Override
    public boolean isHolderCreated() {
        return true;
    }

    /**
     * The child's visibility is kept in step with this layout's.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ((View) mVideoViewImp).setVisibility(visibility);
    }

    /**
     * This has an effect only when the child is the GL surface; for the TextureView it does
     * nothing.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView)mVideoViewImp).setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    public void setZOrderOnTop(boolean isOnTop) {
        if (mVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView)mVideoViewImp).setZOrderOnTop(isOnTop);
        }
    }

    /**
     * Releases the capture, then the texture renderer when the child is a TextureView. Clearing
     * the field turns every later call into a no-op.
     */
    @Override
    public void release() {
        GenseeLog.d(TAG, "release " + mVideoCapture);
        if (mVideoCapture != null) {
            mVideoCapture.release();
            if (mVideoViewImp instanceof GSTextureView) {
                if (mVideoCapture != null) {
                    ((IGSVideoCapture)mVideoCapture).releaseTextureRender();
                }
            }
            mVideoCapture = null;
        }
    }

    @Override
    public void setVideoCore(IVideoCoreInterface iVideoCoreInterface) {
        if (mVideoCapture != null) {
            mVideoCapture.setVideoCore(iVideoCoreInterface);
        }
    }

    public void setVideoDataPng(Bitmap bitmap) {
        if (mVideoCapture != null) {
            ((IGSVideoCapture)mVideoCapture).setVideoDataPng(bitmap);
        }
    }

    /**
     * The overlay bitmap plus the position and output size that are passed straight to the
     * capture.
     */
    public void setVideoDataPng(Bitmap bitmap, int x, int y, int outputWidth, int outputHeight) {
        if (mVideoCapture != null) {
            ((IGSVideoCapture)mVideoCapture).setVideoDataPng(bitmap, x, y, outputWidth, outputHeight);
        }

    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        if (mVideoCapture != null) {
            mVideoCapture.setHardEncodeDataCallback(callback);
        }
    }

    @Override
    public void setFps(int newFps) {
        if (mVideoCapture != null) {
            mVideoCapture.setFps(newFps);
        }
    }

    @Override
    public void setBitRate(int newBitRate) {
        if (mVideoCapture != null) {
            mVideoCapture.setBitRate(newBitRate);
        }
    }

    @Override
    public void switchFlashOnOrOff(boolean on) {
        if (mVideoCapture != null) {
            mVideoCapture.switchFlashOnOrOff(on);
        }
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        if (mVideoCapture == null) {
            return false;
        }
        return mVideoCapture.isSupportFlashOnOrOff();
    }

    @Override
    public boolean isSupportFocusAuto() {
        if (mVideoCapture == null) {
            return false;
        }
        return mVideoCapture.isSupportFocusAuto();
    }

    /**
     * The touch coordinates and visible size are passed through unchanged.
     */
    @Override
    public void focusOnTouch(double x, double y, int x1, int x2, int visibleWidth, int visibleHeight) {
        if (mVideoCapture != null) {
            mVideoCapture.focusOnTouch(x, y, x1, x2, visibleWidth, visibleHeight);
        }
    }

    @Override
    public void forceKeyFrame() {
        if (mVideoCapture != null) {
            mVideoCapture.forceKeyFrame();
        }
    }

    @Override
    public void reOpenCamera() {
        if (mVideoCapture != null) {
            mVideoCapture.reOpenCamera();
        }
    }
}
