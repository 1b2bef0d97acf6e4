package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;

import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

/**
 * The local camera publisher as the engine and the rooms drive it: the engine opens it with a
 * VideoParam and the core that takes the frames, the rooms switch, light and focus the camera.
 */
public interface ILocalVideoView {

    public void release();

    public void setVideoCore(IVideoCoreInterface core);

    public void setHardEncode(boolean isHardEncode);

    public boolean isVideoHardEncode();

    public void setBitRate(int bitRate);

    public void setFps(int fps);

    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback);

    public void setOnCameraPermissionListener(OnCameraPermissionListener listener);

    public void setOnCameraInfoListener(OnCameraInfoListener listener);

    public boolean isHolderCreated();

    /**
     * 1 and 2 (10 to 13 for the capture variants) tell how the preview is turned; other values
     * are ignored.
     */
    public void setOrientation(int orientation);

    public int getOrientation();

    public void doCameraSwitch();

    public boolean isCameraSwitchEnable();

    public boolean close();

    /**
     * obj is the engine's VideoParam; the camera opens asynchronously.
     */
    public boolean open(Object obj, IVideoCoreInterface core);

    public void forceKeyFrame();

    public Camera getCamera();

    public void setVideoSize(int width, int height);

    public void switchFlashOnOrOff(boolean on);

    public boolean isSupportFlashOnOrOff();

    /**
     * x and y are the touch point in the view; the sizes are the focus area and the view.
     */
    public void focusOnTouch(double x, double y, int areaWidth, int areaHeight, int viewWidth, int viewHeight);

    public boolean isSupportFocusAuto();

    public void reOpenCamera();

    public interface OnCameraInfoListener {
        public void onCameraInfo(Camera camera, Camera.CameraInfo cameraInfo, int cameraRotation);

        public void onCameraOpen(boolean bOpenSuccess);

        public void onManualFocus(boolean bSuccess);

        public void onPreviewSize(int width, int height);
    }

    public interface OnCameraPermissionListener {
        /**
         * The camera could not be opened, most likely for want of the CAMERA permission.
         */
        public void onCameraPermission();

        /**
         * Answers like Context.checkPermission: PackageManager.PERMISSION_GRANTED or DENIED.
         */
        public int onCameraPermissionCheck(Context context, String permission);
    }
}
