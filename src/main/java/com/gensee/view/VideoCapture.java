/*
 * Base class for a local camera capture view. It holds the capture size, orientation, camera index
 * and encoder settings, and sends captured frames either to a hardware encoder or to the video
 * core interface. Subclasses push frames through addData into a queue that holds at most two
 * frames. The background loop in run() takes each frame, converts it to I420 in soft mode, and
 * hands it to VideoCoreLibrary with this instance. onSinkCropRotationData and sendOpenGlYuvData
 * then deliver frames to the encoder or the core. open() only records parameters; surfaceAvailable
 * or cameraOpen sets up the encoder and calls doCameraOpen, and close() releases the camera
 * through releaseCamera.
 */
package com.gensee.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.gensee.common.RTSharedPref;
import com.gensee.convert.VideoCoreLibrary;
import com.gensee.media.ColorFormatConversion;
import com.gensee.media.MediaConfiger;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.videoparam.VideoParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class VideoCapture implements ILocalVideoView, Runnable {
    protected static final String TAG = "VideoCapture";
    /**
     * Requested capture parameters stored by setVideoParam. sendValidData and both sink methods
     * read fmt and bitCount from it, so it must be set before frames arrive.
     */
    protected VideoParam videoParam;
    protected IVideoCoreInterface iVideoCoreInterface;
    protected MediaConfiger configer = MediaConfiger.getConfiger();
    protected Object cameraLock = new Object();
    /**
     * Starts at 2. setOrientation only ever replaces it with 1, 2, 10, 11, 12 or 13.
     */
    protected int orientation = 2;
    /**
     * Cleared by release and closeCamera, and reported by isPreviewing.
     */
    protected boolean mPreviewRunning = false;
    /**
     * Set by open() and cleared by close and release. It lets surfaceAvailable and reOpenCamera
     * act before preview has actually started.
     */
    protected boolean mBeginPreviewRunning = false;
    protected OnCaptureCallBack captureCallBack;
    /**
     * Capture size in pixels, 0 until setVideoSize or resetPreviewWH runs. A new hardware encoder
     * takes the size at the moment it is created.
     */
    protected int mWidth = 0;
    protected int mHeight = 0;
    /**
     * -1 means no camera chosen. setVideoParam resolves it and close may reset it.
     */
    protected int cameraIndex = -1;
    private ColorFormatConversion conversion = ColorFormatConversion.createConversion();
    protected boolean isHardEncoded = false;
    protected VideoHardEncoded mVideoHardEncoded;
    protected int mBitRate; // 码率
    protected int mFps; // 帧率
    private OnVideoHardEncodeDataCallback dataCallback;
    /**
     * Monitor guarding dataList and recoverDataList. It also wakes the send thread when a frame is
     * queued.
     */
    private Object object = new Object();
    private Thread sendThread;
    /**
     * Loop condition of run(). releaseSendThread clears it and then interrupts the thread so the
     * loop can exit.
     */
    private boolean bSendFlag = true;

    /**
     * Frames waiting for the send thread, capped at two by addData(VideoData).
     */
    private List<VideoData> dataList = new ArrayList<VideoData>();

    /**
     * Buffers the send thread has finished with, reused by addData to avoid a new allocation per
     * frame. It is not capped; only sizes above five are logged.
     */
    private List<byte[]> recoverDataList = new ArrayList<>();

    protected OnCameraPermissionListener onCameraPermissionListener;
    protected OnCameraInfoListener onCameraInfoListener;

    /**
     * Reused descriptor for outgoing soft-encoded frames, created on first use.
     */
    protected VideoParam mSendVideoParam;

    public void setVideoCoreInterface(IVideoCoreInterface core) {
        iVideoCoreInterface = core;
    }

    @Override
    public void release() {
        // Drops only the core reference, the data callback and both preview flags. The encoder,
        // the camera and the send thread are left as they are.
        setVideoCoreInterface(null);
        dataCallback = null;
        mPreviewRunning = false;
        mBeginPreviewRunning = false;
    }

    @Override
    public void setVideoCore(IVideoCoreInterface core) {
        iVideoCoreInterface = core;
        if (iVideoCoreInterface != null) {
            iVideoCoreInterface.setVideoSize(captureCallBack.getContext(), mWidth, mHeight);
        }
    }

    @Override
    public void setHardEncode(boolean isHardEncode) {
        GenseeLog.d(TAG, "setHardEncode isHardEncode " + isHardEncode);
        if (isHardEncode) {
            if (isPreviewing()) {
                initHardEncoder();
            }
        } else {
            if (mVideoHardEncoded != null) {
                mVideoHardEncoded.release();
                mVideoHardEncoded = null;
            }

        }
        this.isHardEncoded = isHardEncode;
    }

    @Override
    public void setBitRate(int bitRate) {
        GenseeLog.d(TAG, "setBitRate bitRate = " + bitRate + " encoder = " + mVideoHardEncoded);
        mBitRate = bitRate;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setBitRate(mBitRate);
        }

    }

    @Override
    public void setFps(int fps) {
        GenseeLog.d(TAG, "setFps fps = " + fps + " encoder = " + mVideoHardEncoded);
        mFps = fps;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setFps(mFps);
        }
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        dataCallback = callback;
        if (mVideoHardEncoded != null) {
            mVideoHardEncoded.setHardEncodeDataCallback(callback);
        }
    }

    public boolean isVideoHardEncode() {
        return isHardEncoded;
    }

    public void setVideoSize(int width, int height) {
        mHeight = height;
        mWidth = width;
    }

    /**
     * The core is told the new size before the local fields change.
     */
    public void setVideoSize(Context context, int width, int height) {
        GenseeLog.d(TAG, "setVideoSize width = " + width + " height = " + height);
        if (iVideoCoreInterface != null) {
            iVideoCoreInterface.setVideoSize(context, width, height);
        }
        setVideoSize(width, height);
    }

    @Override
    public void setOnCameraPermissionListener(OnCameraPermissionListener onCameraPermissionListener) {
        this.onCameraPermissionListener = onCameraPermissionListener;
    }

    @Override
    public void setOnCameraInfoListener(OnCameraInfoListener listener) {
        onCameraInfoListener = listener;
        if (onCameraInfoListener != null && mWidth > 0 && mHeight > 0) {
            onCameraInfoListener.onPreviewSize(mWidth, mHeight);
        }
    }

    @Override
    public boolean isHolderCreated() {
        return captureCallBack != null && captureCallBack.isHolderCreated();
    }

    @Override
    public void setOrientation(int ortation) {
        GenseeLog.d(TAG, "setOrientation ortation = " + ortation);
        switch (ortation) {
            case 1:
            case 2:
            case 10:
            case 12:
            case 11:
            case 13:
                this.orientation = ortation;
                break;
        }
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    /**
     * Returns null without a context and the identity matrix unless the display is rotated 90 or
     * 270 degrees. The context must be an Activity because of the cast. Example: view 1280x720,
     * preview 640x480, ROTATION_90 (1). previewRect becomes 480x640 centered at (640,360), scale =
     * max(720/480, 1280/640) = 2, and the rotation is 90*(1-2) = -90 degrees.
     */
    public Matrix getConfigureMatrix(int mViewWidth, int mViewHeight) {
        GenseeLog.d(TAG, "LocalTextureVideoView getConfigureMatrix 1");
        if (captureCallBack == null || captureCallBack.getContext() == null) {
            return null;
        }
        GenseeLog.d(TAG, "LocalTextureVideoView getConfigureMatrix 2");
        int rotation = ((Activity) captureCallBack.getContext()).getWindowManager().getDefaultDisplay()
                .getRotation();
        float previewWidth = mWidth;
        float previewHeight = mHeight;
        Matrix matrix = new Matrix();

        float viewWidth = mViewWidth;
        float viewHeight = mViewHeight;
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped here because the preview is shown turned by a quarter turn
        // in these rotations.
        RectF previewRect = new RectF(0, 0, previewHeight, previewWidth);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        GenseeLog.d(TAG, "LocalTextureVideoView getConfigureMatrix mViewWidth = " + mViewWidth + " mViewHeight = " + mViewHeight + " rotation = " + rotation);
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            previewRect.offset(centerX - previewRect.centerX(), centerY - previewRect.centerY());
            matrix.setRectToRect(viewRect, previewRect, Matrix.ScaleToFit.FILL);

            float scale = Math.max(viewHeight / previewHeight, viewWidth / previewWidth);
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        return matrix;
    }

    public static boolean isUseCamera2(){
        // True from API level 29 upward.
        return Build.VERSION.SDK_INT > 28; // android 9.0
    }

    protected void rePreView() {

    }

    public void surfaceAvailable() {
        // Opens the camera only when open() was called or preview already runs, so a surface
        // appearing on an idle view does nothing.
        if (isBeginingPreviewing() || isPreviewing()) {
            cameraOpen();
        }
    }

    @Override
    public void doCameraSwitch() {

    }

    @Override
    public boolean isCameraSwitchEnable() {
        return false;
    }

    @Override
    public boolean close() {
        // Cleared first so a surface callback arriving during the close does not reopen the
        // camera.
        mBeginPreviewRunning = false;
        GenseeLog.i("videocapture close start");
        if (isHardEncoded && mVideoHardEncoded != null) {
            mVideoHardEncoded.release();
            mVideoHardEncoded = null;
        }

        // The index is reset only when the join status is 1. A saved id of -1 makes the next
        // setVideoParam fall back to the parameter's own camera index.
        if (RTSharedPref.getIns() != null && RTSharedPref.getIns().getInt("KEY_JOIN_STATUS", 0) == 1) { // 加入成功后关闭摄像头才清除记录
            cameraIndex = -1; //不切换摄像头
            if (iVideoCoreInterface != null) {
                iVideoCoreInterface.saveCameraId(cameraIndex);
            }
        } else {
            GenseeLog.w(TAG, "no switch camera index, RTSharePref getIns is null");
        }

        return doCameraClose();
    }

    private boolean doCameraClose() {
        return closeCamera();
    }

    private boolean closeCamera() {
        // The preview flag is cleared whether or not the release succeeded.
        boolean res = releaseCamera();
        mPreviewRunning = false;
        return res;
    }

    public boolean releaseCamera() {
        // The base version releases nothing and reports false.
        return false;
    }

    @Override
    public boolean open(Object obj, IVideoCoreInterface iVideoCoreInterface) {
        // The core reference is replaced even when obj is not a VideoParam, in which case false is
        // returned. No camera is opened here; that waits for surfaceAvailable or cameraOpen.
        this.iVideoCoreInterface = iVideoCoreInterface;
        if (obj instanceof VideoParam) {
            GenseeLog.i("videocapture open start");
            setVideoParam((VideoParam) obj);
            mBeginPreviewRunning = true;
            return true;
        }
        return false;
    }

    public boolean cameraOpen() {
        GenseeLog.d("videocapture cameraOpen start isHardEncoded = " + isHardEncoded + " mWidth = " + mWidth
                + " mHeight = " + mHeight);
        // An existing encoder is kept and asked for a key frame, so the receiver can decode from
        // the restart. Soft mode drops any encoder before the camera opens.
        if (isHardEncoded) {
            if (mVideoHardEncoded != null) {
                GenseeLog.d("videocapture forceKeyFrame");
                mVideoHardEncoded.forceKeyFrame();
            } else {
                initHardEncoder();
            }
        } else {
            if (mVideoHardEncoded != null) {
                mVideoHardEncoded.release();
                mVideoHardEncoded = null;
            }
        }

        return doCameraOpen();
    }

    protected boolean doCameraOpen() {
        return false;
    }

    private void initHardEncoder() {
        // Idempotent: a second call keeps the running encoder, which also keeps its old size.
        // Callback, bit rate and fps are applied before start().
        if (mVideoHardEncoded != null) {
            return;
        }
        mVideoHardEncoded = new VideoHardEncoded(mWidth, mHeight, iVideoCoreInterface);
        mVideoHardEncoded.setVideoCore(iVideoCoreInterface);
        mVideoHardEncoded.setHardEncodeDataCallback(dataCallback);
        mVideoHardEncoded.setBitRate(mBitRate);
        mVideoHardEncoded.setFps(mFps);
        mVideoHardEncoded.start();
    }

    public boolean isPreviewing() {
        return mPreviewRunning;
    }

    @Override
    public void forceKeyFrame() {
        // Does nothing in soft mode even if an encoder object still exists.
        if (mVideoHardEncoded != null && isHardEncoded) {
            mVideoHardEncoded.forceKeyFrame();
        }
    }

    protected boolean isBeginingPreviewing() {
        return mBeginPreviewRunning;
    }

    public void setVideoParam(VideoParam param) {
        // The size is recomputed first. The camera id saved in the core wins; -1 there means none
        // is saved, so the parameter's index is used and stored. Example: saved id -1 and param
        // index 1 give cameraIndex 1, which is then saved.
        this.videoParam = param;
        resetPreviewWH();
        if (iVideoCoreInterface != null) {
            cameraIndex = iVideoCoreInterface.getCameraId();
            if (cameraIndex == -1) {
                cameraIndex = videoParam.cameraIndex;
                iVideoCoreInterface.saveCameraId(cameraIndex);
            }
        } else {
            cameraIndex = videoParam.cameraIndex;
        }
    }

    /**
     * 重新设置预览宽高
     */
    public void resetPreviewWH() {
        // The requested size is turned to landscape and compared with the saved user size (default
        // 320x240). If either requested side is larger, the requested size is used. Example: param
        // 480x640 becomes 640x480, which beats 320x240, so 640x480 is used. Param 320x180 against
        // a saved 640x480 keeps 640x480. Without RTSharedPref both saved sides are 0, so the
        // requested size is used.
        if (videoParam != null) {
            int videoWidth = videoParam.width;
            int videoHeight = videoParam.height;
            if (videoWidth < videoHeight) {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }
            int userSettingWidth = 0, userSettingHeight = 0;
            if (RTSharedPref.getIns() != null) {
                userSettingWidth = RTSharedPref.getIns().getInt("save.video.width", 320);
                userSettingHeight = RTSharedPref.getIns().getInt("save.video.height", 240);
            }
            GenseeLog.d(TAG, "setVideoParam param.width = " + videoParam.width + " param.height = " + videoParam.height + " userSettingWidth = " + userSettingWidth + " userSettingHeight = " + userSettingHeight);
            if (videoWidth > userSettingWidth || videoHeight > userSettingHeight) {
                userSettingWidth = videoWidth;
                userSettingHeight = videoHeight;
            }
            setVideoSize(userSettingWidth, userSettingHeight);
        }

    }

    public void setOnCaptureCallBack(OnCaptureCallBack onCaptureCallBack) {
        this.captureCallBack = onCaptureCallBack;
    }

    /**
     * 有效数据
     */
    protected class VideoData {
        private byte[] data;
        private int width;
        private int height;

        public VideoData(byte[] data, int width, int height) {
            super();
            this.data = data;
            this.width = width;
            this.height = height;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return "VideoData [data=" + Arrays.toString(data) + ", width=" + width + ", height=" + height + "]";
        }

        /**
         * A frame is sent only with a non-empty buffer and positive width and height.
         */
        public boolean isValidData() {
            return this.data != null && this.data.length > 0 && this.width > 0 && this.height > 0;
        }

    }

    protected void sendValidData(VideoData data) {
        // Overwrites the shared videoParam, so the sink methods also read format 16 afterwards.
        // The native call receives the parameter size as the source and mWidth x mHeight as the
        // target.
        videoParam.fmt = 16;
        if (isHardEncoded) {
            VideoCoreLibrary.OnRotationCropData(data.getData(), videoParam.width, videoParam.height, videoParam.fmt, videoParam.rotate, this, mWidth, mHeight);
        } else {
            // Soft mode converts the raw frame to I420 first; hard mode passes the bytes
            // unchanged.
            byte[] i420 = conversion.convert(data.getData(), data.width, data.height);
            VideoCoreLibrary.OnRotationCropData(i420, videoParam.width, videoParam.height, videoParam.fmt, videoParam.rotate, this, mWidth, mHeight);
        }
    }

    /**
     * Copies the frame because the caller's buffer may be reused after this returns. A recycled
     * buffer is used only when its length matches; otherwise a new one is allocated.
     */
    protected void addData(byte[] data, int width, int height) {
        byte[] tmpData = null;
        synchronized (object) {
            if (recoverDataList.size() > 0) {
                tmpData = recoverDataList.remove(0);
            }
        }
        if (tmpData == null || tmpData.length != data.length) {
            tmpData = new byte[data.length];
        }
        System.arraycopy(data, 0, tmpData, 0, data.length);
        addData(new VideoData(tmpData, width, height));
    }

    private void addData(VideoData data) {
        if (null == data) {
            return;
        }

        synchronized (object) {
            int listSize = dataList.size();
            // When two frames are already waiting, the new frame is dropped rather than delaying
            // capture.
            if (listSize >= 2) {
                GenseeLog.d("videocapture sendData listSize = " + listSize);
                return;
            }
            dataList.add(data);
            object.notify();
        }
    }

    /**
     * Returns the oldest frame, or null after a wait. The null makes run() re-check bSendFlag, and
     * an interrupt ends the wait the same way because the exception is caught.
     */
    private VideoData sendData() {
        synchronized (object) {
            if (dataList.size() > 0) {
                return dataList.remove(0);
            } else {
                try {
                    object.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * 数据帧回调
     */
    protected void onSinkCropRotationData(byte[] data, int width, int height, int angle, int mirROr) {
        // The rotated and cropped output goes to the encoder in hard mode. In soft mode its own
        // width and height are sent with bitCount and fmt copied from videoParam.
        if (isHardEncoded) {
            if (mVideoHardEncoded != null) {
                // 硬编
                mVideoHardEncoded.sendEncodeFrame(data, width, height, 0);
            }
        } else {
            if (iVideoCoreInterface != null && data != null) {
                if (mSendVideoParam == null) {
                    mSendVideoParam = new VideoParam();
                }
                mSendVideoParam.width = width;
                mSendVideoParam.height = height;
                mSendVideoParam.bitCount = videoParam.bitCount;
                mSendVideoParam.fmt = videoParam.fmt;
                iVideoCoreInterface.sendVideoData(data, mSendVideoParam);
            }
        }
    }

    // Opengl处理后的数据直接用
    protected void sendOpenGlYuvData(byte[] data, int width, int height) {
        if (mSendVideoParam == null) {
            mSendVideoParam = new VideoParam();
        }
        mSendVideoParam.width = width;
        mSendVideoParam.height = height;
        mSendVideoParam.bitCount = videoParam.bitCount;
        mSendVideoParam.fmt = 16;
        if (isHardEncoded) {
            if (mVideoHardEncoded != null) {
                // 硬编
                mVideoHardEncoded.sendEncodeFrame(data, width, height, 0);
            }
        } else {
            if (iVideoCoreInterface != null) {
                iVideoCoreInterface.sendVideoData(data, mSendVideoParam);
            }
        }
    }


    protected void startSendThread() {
        // Queued frames and recycled buffers from a previous session are dropped. Only one thread
        // is created even if this is called repeatedly.
        dataList.clear();
        recoverDataList.clear();
        bSendFlag = true;
        if (sendThread == null) {
            sendThread = new Thread(this, TAG);
            sendThread.start();
        }
    }

    protected void releaseSendThread() {
        if (sendThread != null) {
            bSendFlag = false;
            try {
                // The interrupt wakes a thread blocked in sendData, and join waits for the loop to
                // finish. Calling this from the send thread itself would wait forever.
                sendThread.interrupt();
                sendThread.join();
            } catch (InterruptedException e) {
            }
            sendThread = null;
        }
    }

    @Override
    public void run() {
        while (bSendFlag) {
            VideoData data = sendData();
            if (null != data && data.isValidData()) {
                sendValidData(data);

                synchronized (object) {
                    // The sent buffer goes back for reuse by the next addData call.
                    recoverDataList.add(data.getData());
                    if (recoverDataList.size() > 5) {
                        GenseeLog.d(TAG, "recoverDataList length = " + recoverDataList.size());
                    }
                }
            }
        }
    }

    /**
     * Rates are in frames per second times 1000, so 15000 is 15 fps. The loop moves min up to a
     * lower bound of at least 15000 and moves max down to the smallest upper bound. Parameters
     * change only when exactly one range is supported. Example: with range [7000,30000] and input
     * 15000/24000, the result is set to (15000,24000). With [15000,30000], the result is
     * (15000,30000), the supported range itself.
     */
    public void setCameraPreviewFpsRange(Camera.Parameters parameters, int inputMin, int inputMax) {
        List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
        int min = 0;
        int max = 0;
        for (int[] fps : fpsList) {
            Log.e("MediaCamera", "camera preview fps is min " + fps[0] + "  max  " + fps[1]);
            // The first range seeds both bounds, and later ranges only refine them.
            if (min == 0) {
                min = fps[0];
            }
            if (max == 0) {
                max = fps[1];
            }
            if (min < 15000 && fps[0] >= 15000) {
                min = fps[0];
            }
            // max is only lowered while it is still at least 15000.
            if (max >= 15000 && fps[1] < max) {
                max = fps[1];
            }
        }

        Log.e("MediaCamera", "choose camera preview fps is min " + min + "  max  " + max + " input min:"
                + inputMin + "input max:" + inputMax);
        if (fpsList.size() == 1) {
            // The input range is used only when it lies strictly inside the chosen bounds.
            // Example: [7000,30000] with input 10000/20000 sets 10000..20000.
            if (min < inputMin && max > inputMax) {
                parameters.setPreviewFpsRange(inputMin, inputMax);
            } else {
                int setMax = max;
                GenseeLog.i(TAG, "setCameraPreviewFpsRange min = " + min + " max = " + setMax);
                parameters.setPreviewFpsRange(min, setMax);
            }
        }
    }

    protected void caculateRotate(){

    }

    public Camera getCamera(){
        // The base version has no camera and returns null.
        return null;
    }

    /**
     * Closes and opens the camera again with the current settings, if it was opened at all.
     */
    @Override
    public void reOpenCamera() {
        if (isBeginingPreviewing() || isPreviewing()) {
            // releaseCamera is used instead of close, so cameraIndex and the encoder survive, and
            // cameraOpen forces a key frame on the kept encoder.
            releaseCamera();
            cameraOpen();
        }
    }

    /**
     * Reports the chosen preview size, the same way setOnCameraInfoListener replays it.
     */
    protected void notifyPreviewSize() {
        if (onCameraInfoListener != null) {
            onCameraInfoListener.onPreviewSize(mWidth, mHeight);
        }
    }

    /**
     * Asks the permission listener, or the context when there is none, whether CAMERA is granted.
     * A refusal is reported through onCameraPermission.
     */
    protected boolean checkCameraPermission() {
        // A missing callback or context counts as refused, and the listener is not notified in
        // that case.
        Context context = captureCallBack == null ? null : captureCallBack.getContext();
        if (context == null) {
            return false;
        }
        int ret;
        if (onCameraPermissionListener != null) {
            ret = onCameraPermissionListener.onCameraPermissionCheck(context, Manifest.permission.CAMERA);
        } else {
            ret = context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid());
        }
        if (ret != PackageManager.PERMISSION_GRANTED) {
            GenseeLog.w(TAG, "checkCameraPermission not granted");
            if (onCameraPermissionListener != null) {
                onCameraPermissionListener.onCameraPermission();
            }
            return false;
        }
        return true;
    }

    /**
     * Supplied by the hosting view. getConfigureMatrix casts its context to Activity, and
     * isHolderCreated forwards to it.
     */
    public interface OnCaptureCallBack {
        public Context getContext();

        public SurfaceTexture getSurfaceTexTure();

        public boolean isHolderCreated();

        public boolean onSetPreviewHolder(Camera camera) throws IOException;
    }
}
