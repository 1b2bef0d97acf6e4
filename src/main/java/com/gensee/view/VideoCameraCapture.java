/*
 * Drives a device camera through the legacy android.hardware.Camera API as a video source and
 * hands each preview frame to the base class through addData. Opening runs doCameraOpen →
 * initCamera → openCamera → checkPermission → startPreview → toStartPreview, and a switch releases
 * the camera and repeats the open-and-start steps for the next camera index. Several members share
 * the fields mCamera, cameraIndex, cameraInfo, mWidth/mHeight and mPreviewRunning, and some camera
 * access is guarded by cameraLock. Touch focus maps view coordinates into the camera's -1000..1000
 * area space and starts autoFocus, whose callback reports the result and then cancels focusing.
 */
package com.gensee.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VideoCameraCapture extends VideoCapture implements
        Camera.PreviewCallback {
    protected final static String TAG = "VideoCameraCapture";
    /**
     * Shared description of the selected camera, refilled by Camera.getCameraInfo before each
     * open; caculateRotate and setDisplayRotation read its facing and sensor orientation.
     */
    protected Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    protected Camera mCamera = null;
    /**
     * Start of the current 10-second window used for frame-rate logging; reset together with
     * frameCount.
     */
    private long nStartTime = Calendar.getInstance().getTimeInMillis();
    private int frameCount = 0;
    /**
     * Target frame rate of 25 fps, scaled by 1000 because getSupportedPreviewFpsRange reports
     * ranges in that unit.
     */
    private int nBaseFrate = 25 * 1000;
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    /**
     * Single-entry area lists created lazily on the first tap and refilled on every tap;
     * setFocusParameters passes them to the camera.
     */
    private List<Camera.Area> mFocusArea;
    /**
     * Recomputed on every tap in focusOnTouch, so setFocusParameters only sets areas the current
     * camera reports it can use.
     */
    private boolean mFocusAreaSupported;
    private List<Camera.Area> mMeteringArea;
    private boolean mMeteringAreaSupported;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // The count covers the whole window, so the log shows the per-second average with integer
        // division: 247 frames in 10 s logs 24.
        frameCount++;
        long nCurTime = Calendar.getInstance().getTimeInMillis();
        if (nCurTime - nStartTime >= 1000 * 10) {
            nStartTime = nCurTime;
            GenseeLog.i(TAG, "frameCount = " + frameCount / 10);
            frameCount = 0;
        }
        // In preview-only mode frames are still counted but not forwarded. mWidth and mHeight hold
        // the size chosen by startPreview, which is the size of each data buffer.
        if (!configer.isOnlyPreview()) {
            addData(data, mWidth, mHeight);
        }
    }

    /**
     * 摄像头切换
     */
    @Override
    public void doCameraSwitch() {
        // A switch makes sense only once a preview was begun, and it needs at least two cameras.
        if (!mBeginPreviewRunning) {
            GenseeLog.w("this divice didn't open camera");
            return;
        }
        int camNum = Camera.getNumberOfCameras();
        if (camNum < 2) {
            GenseeLog.w("this divice can't switch camera");
            return;
        }
        // The current camera must be released before another can be opened. The next id wraps
        // around, so with 2 cameras index 1 goes to 0.
        releaseCamera();
        int temCameraId = (cameraIndex + 1) % camNum;
        // cameraInfo is refilled first so that the openCamera listener and the later rotation see
        // the new camera's facing.
        Camera.getCameraInfo(temCameraId, cameraInfo);
        mCamera = openCamera(temCameraId);
        if (mCamera != null) {
            // A camera that opened but fails the native-handle probe ends the switch early, and
            // cameraIndex keeps its old value.
            if (!checkPermission(mCamera)) {
                if (onCameraPermissionListener != null) {
                    if (mCamera == null) {
                        if (isHolderCreated()) {//这段是针对排除前摄像头权限被禁用情况下切换后置权限才开启的问题
                            onCameraPermissionListener.onCameraPermission();
                        }
                    }
                }
                return;
            }
        }
        // The new index is committed even when the open returned null. In that case no preview is
        // started, but the id is still saved through iVideoCoreInterface.
        cameraIndex = temCameraId;
        if (mCamera == null) {
        } else if (!startPreview(mWidth, mHeight)) {
            return;
        }
        if (iVideoCoreInterface != null) {
            iVideoCoreInterface.saveCameraId(cameraIndex);
        }
    }

    /**
     * On API 29 and later only null is checked. Below that, the private mNativeContext field is
     * read by reflection, and a zero handle (Integer or Long) counts as unusable. Any reflection
     * failure, or a value of another type, returns false.
     */
    private boolean checkPermission(Camera camera) {
        if (Build.VERSION.SDK_INT >= 29) {
            return camera != null;
        }
        if (camera != null) {
            try {
                Field native_context;
                native_context = android.hardware.Camera.class.getDeclaredField("mNativeContext");
                native_context.setAccessible(true);
                Object obj = native_context.get(camera);
                if (obj instanceof Integer)
                    return 0 != (Integer) obj;
                else if (obj instanceof Long)
                    return 0 != (Long) obj;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public void setOrientation(int orientation) {
        GenseeLog.d(TAG, "setOrientation ortation = " + orientation);

        // The old value is kept because super.setOrientation updates this.orientation. Rotation is
        // recomputed and the size re-announced only when the value really changed and a preview is
        // running.
        int preOrientation = this.orientation;
        super.setOrientation(orientation);

        if (preOrientation != this.orientation) {
            if (mPreviewRunning && mCamera != null) {
                caculateRotate();
                notifyPreviewSize();
            }
        }
    }


    @Override
    protected void caculateRotate() {

        // The display rotation is computed and applied to the camera under cameraLock. The switch
        // then turns it into videoParam.rotate according to the orientation code.
        int rotation = 0;

        synchronized (cameraLock) {
            rotation = setDisplayRotation(mCamera, cameraInfo);
        }

        switch (orientation) {
            case 1:
                // Back cameras add 180: a rotation of 90 becomes 270. Front cameras keep the value
                // as computed.
                videoParam.rotate = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? rotation
                        : (rotation + 180) % 360;
                break;
            case 2:

                videoParam.rotate = rotation;
                break;
            case 12:
                // Unlike the other adjusted cases, code 12 adds 1 without the back-camera flip, so
                // rotation 90 gives 91.
                videoParam.rotate = rotation + 1;
                break;
            case 11:
            case 13: {
                videoParam.rotate = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? rotation
                        : (rotation + 180) % 360;
                // Here the flipped value is offset by 2, so a back camera at rotation 90 gives
                // 272. Orientation codes not listed in the switch leave videoParam.rotate
                // unchanged.
                videoParam.rotate += 2;
            }
            break;
            case 10: {
                videoParam.rotate = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? rotation
                        : (rotation + 180) % 360;
                videoParam.rotate += 1;
            }
            break;
            default:
                break;
        }

        GenseeLog.d(TAG, "caculateRotate rotation = " + rotation
                + videoParam.toString() + "face = " + cameraInfo.facing);
    }


    /**
     * Opens the camera while holding cameraLock. A RuntimeException from Camera.open is logged and
     * yields null. The listener is told the outcome either way, together with the cameraInfo the
     * caller filled in beforehand.
     */
    protected Camera openCamera(int cameraID) {
        Camera c = null;
        synchronized (cameraLock) {
            try {
                GenseeLog.i("videocapture openCamera index = " + cameraID);
                c = Camera.open(cameraID);
            } catch (RuntimeException e) {
                e.printStackTrace();
                GenseeLog.w(TAG, "openCamera " + e.toString());
            }
            GenseeLog.i("videocapture openCamera isHardEncode = " + isHardEncoded + " index = " + cameraID + " camera = " + (c == null ? "null" : c.toString()));
            if (onCameraInfoListener != null) {
                onCameraInfoListener.onCameraInfo(c, cameraInfo, cameraID);
                onCameraInfoListener.onCameraOpen(c != null);
            }
        }
        return c;
    }

    @Override
    protected void rePreView() {
        // Clearing the callback before stopPreview keeps frames from arriving during the restart.
        // startPreview then reconfigures using the current mWidth and mHeight, which the previous
        // start set to the chosen size.
        if (mPreviewRunning && mCamera != null) {
            synchronized (cameraLock) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            }
        }
        startPreview(mWidth, mHeight);
    }

    private boolean startPreview(int viewWidth, int viewHeight) {
        // Without a created surface holder nothing is configured, and the caller gets false.
        if (!isHolderCreated()) {
            return false;
        }
        if (mCamera != null) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
                if (sizeList != null && sizeList.size() > 0) {
                    // The list is walked backwards so that removing an entry does not shift the
                    // ones still to be visited. Sizes whose longer side is under 300 are dropped:
                    // 176x144 goes, 320x240 stays.
                    for (int i = sizeList.size() - 1; i >= 0; i--) {
                        Camera.Size size = sizeList.get(i);
                        if (Math.max(size.width, size.height) < 300) {
                            GenseeLog.d(TAG, "Supported w = " + size.width
                                    + " h = " + size.height + "(size too small, remove this)");
                            sizeList.remove(size);
                        } else {
                            GenseeLog.d(TAG, "Supported w = " + size.width
                                    + " h = " + size.height);
                        }
                    }
                }
                // If every size was dropped, the chosen size is null and the next line throws. The
                // catch block then releases the camera and returns false.
                Camera.Size size = getOptimalPreviewSize(sizeList, viewWidth,
                        viewHeight);
                // The requested size is replaced by the chosen one, so later restarts ask for the
                // size actually in use.
                mWidth = size.width;
                mHeight = size.height;
                params.setPreviewSize(size.width, size.height);
                notifyPreviewSize();
                // This sets the byte layout that onPreviewFrame passes on through addData: NV21 on
                // TV builds, YV12 otherwise.
                if (GenseeConfig.isTV) {
                    params.setPreviewFormat(ImageFormat.NV21);
                } else {
                    params.setPreviewFormat(ImageFormat.YV12);
                }

                GenseeLog.d(TAG, "startPreview optimalSize w =  " + size.width
                        + " h = " + size.height);

                // Each auto mode is set only when the camera lists it, because setParameters
                // rejects unsupported values.
                List<String> list = params.getSupportedWhiteBalance();
                if (list != null
                        && list.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                    params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                }
                list = params.getSupportedFlashModes();
                if (list != null
                        && list.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                list = params.getSupportedSceneModes();
                if (list != null
                        && list.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                    params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                }
                list = params.getSupportedFocusModes();
                if (list != null) {
                    // The order of preference is continuous video focus, then continuous picture
                    // focus, then plain auto focus. If none is listed, the camera's default focus
                    // mode is kept.
                    if (list
                            .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (list
                            .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (list
                            .contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }

                // 帧率
                int fpsMin = 0;
                int fpsMax = 0;
                // From the ranges that contain 25000, the one with the smallest maximum wins, and
                // ties go to the minimum closest to 25000. For [15000,30000], [25000,25000],
                // [10000,30000] the first is taken, then replaced by [25000,25000] because its
                // maximum is lower, and the third is skipped.
                List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
                if (fpsRanges != null && fpsRanges.size() > 0) {
                    for (int i = 0; i < fpsRanges.size(); i++) {
                        int[] ints = fpsRanges.get(i);
                        if (nBaseFrate >= ints[0] && nBaseFrate <= ints[1]) {
                            if (fpsMin <= 0 || fpsMax <= 0) {
                                fpsMin = ints[0];
                                fpsMax = ints[1];
                                continue;
                            }

                            if (ints[1] < fpsMax) {
                                fpsMin = ints[0];
                                fpsMax = ints[1];
                            } else if (ints[1] == fpsMax) {
                                if (Math.abs(ints[0] - nBaseFrate) < Math
                                        .abs(fpsMin - nBaseFrate)) {
                                    fpsMin = ints[0];
                                    fpsMax = ints[1];
                                }
                            }
                        }
                    }
                }
                // If no range contains the target, the camera's default fps range is left
                // unchanged.
                if (fpsMin > 0 && fpsMax > 0) {
                    params.setPreviewFpsRange(fpsMin, fpsMax);
                    GenseeLog.i(TAG, "camera fps fpsMin = " + fpsMin
                            + " fpsMax = " + fpsMax);
                }
                // Parameters are applied before rotation and start. caculateRotate sets the
                // display orientation before the preview starts. mPreviewRunning and the send
                // thread follow only after toStartPreview returns without throwing.
                mCamera.setParameters(params);
                caculateRotate();
                toStartPreview(mCamera, cameraIndex);
                mPreviewRunning = true;
                startSendThread();

            } catch (Exception e) {
                // Any failure in the sequence releases the camera, so callers see mCamera as null
                // after a false result.
                releaseCamera();
                GenseeLog.e(TAG, "openCamera fail");
                GenseeLog.e(TAG, e);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The callback is registered before startPreview so the first frames are delivered. Exceptions
     * propagate to startPreview's catch block.
     */
    protected void toStartPreview(Camera cam, int index) throws Exception {
        cam.setPreviewCallback(this);
        setPreviewHolder(cam);
        cam.startPreview();
    }

    @Override
    protected boolean doCameraOpen() {
        // An already-open camera only gets its rotation refreshed.
        if (mCamera != null) {
            caculateRotate();
            return true;
        }
        if (initCamera()) {
            if (!checkPermission(mCamera)) {
                if (onCameraPermissionListener != null) {
                    if (mCamera == null) {
                        if (isHolderCreated()) {
                            onCameraPermissionListener.onCameraPermission();
                        }
                    }
                }
                return false;
            }
            return startPreview(mWidth, mHeight);
        } else {
            // initCamera fails without opening only when no holder exists. The holder check
            // therefore notifies the listener only when a camera open actually failed.
            if (onCameraPermissionListener != null) {
                if (mCamera == null) {
                    if (isHolderCreated()) {
                        onCameraPermissionListener.onCameraPermission();
                    }
                }
            }
        }
        return false;
    }


    @Override
    public boolean releaseCamera() {
        // The send thread is stopped first so nothing waits on frames. The preview callback is
        // cleared before stopPreview, and errors during release are swallowed. mCamera is nulled
        // whatever happens, and the method always returns true.
        synchronized (cameraLock) {

            releaseSendThread();
            if (mCamera != null) {
                GenseeLog.i("videocapture releaseCamera camera not null");
                try {
                    if (mPreviewRunning) {
                        mCamera.setPreviewCallback(null);
                        mCamera.stopPreview();
                    }
                    mCamera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                GenseeLog.i("videocapture releaseCamera camera null");
            }
            mCamera = null;

            return true;
        }
    }


    protected boolean initCamera() {
        GenseeLog.i("videocapture isHolderCreated = " + isHolderCreated());
        if (!isHolderCreated()) {
            return false;
        }

        // A remembered index is reopened directly. Otherwise, with several cameras, the first
        // front-facing camera that opens is used and its id stored. If none opens, cameraIndex
        // stays -1.
        if (cameraIndex != -1) {
            Camera.getCameraInfo(cameraIndex, cameraInfo);
            mCamera = openCamera(cameraIndex);
        } else {
            int cameraNum = Camera.getNumberOfCameras();
            // With zero cameras this branch runs an empty loop and the method returns false. With
            // exactly one camera, id 0 is opened but cameraIndex is not updated.
            if (cameraNum != 1) {

                for (int id = 0; id < cameraNum; id++) {
                    Camera.getCameraInfo(id, cameraInfo);
                    if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                        mCamera = openCamera(id);
                        if (mCamera != null) {
                            cameraIndex = id;
                            break;
                        }
                    }
                }
            } else {
                Camera.getCameraInfo(0, cameraInfo);

                mCamera = openCamera(0);
            }
        }
        GenseeLog.d(TAG, "initCamera mCamera = " + mCamera);
        return mCamera != null;
    }

    protected boolean setPreviewHolder(Camera camera) throws IOException {
        // Attaching the preview surface is left to captureCallBack. Without a captureCallBack this
        // returns false and nothing is attached.
        if (captureCallBack == null) {
            return false;
        }
        return captureCallBack.onSetPreviewHolder(camera);
    }

    private int setDisplayRotation(Camera camera, Camera.CameraInfo info) {
        int rotation = 0;
        Context context = captureCallBack.getContext();

        // An Activity context allows rotation to be computed from the real display rotation. Other
        // contexts fall back to 0 for orientation code 2 and to 90 for any other code.
        if (context instanceof Activity) {
            rotation = getCameraDisplayOrientation((Activity) context, info);
        } else {
            if (2 == orientation) {
                rotation = 0;
            } else
                rotation = 90;
        }

        if (camera != null) {
            try {
                // A failure to apply the orientation is only logged, and the computed value is
                // still returned.
                camera.setDisplayOrientation(rotation);
            } catch (Exception e) {
                GenseeLog.e(TAG, "camera.setDisplayOrientation exception:" + e);
                e.printStackTrace();
            }
        }

        return rotation;
    }

    @Override
    public boolean isCameraSwitchEnable() {
        return Camera.getNumberOfCameras() > 1;
    }

    public static Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> sizes,
                                                    int w, int h) {
        // Pass one keeps sizes at least w by h whose aspect ratio is within 0.05 of w/h, and picks
        // the one nearest in height. For a 640x480 target (1.333), 1280x720 is rejected (1.778),
        // and 800x600 (height difference 120) beats 1280x960 (difference 480).
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;


        for (Camera.Size size : sizes) {
            if (size.width < w || size.height < h) {
                continue;
            }
            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            //屏幕的高度和预览尺寸的高度差异
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }

        }

        // If nothing qualified, pass two ignores aspect ratio and minimum size and takes the
        // nearest height. Ties keep the earlier entry, and an empty list yields null.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 根据屏幕旋转角度处理摄像头预览图像 ，而不是根据传感器旋转，摄像头传感器位置不随屏幕旋转
     */
    public static int getCameraDisplayOrientation(Activity context,
                                                  Camera.CameraInfo info) {
        // Turns the display's Surface rotation constant into degrees; an unrecognized value counts
        // as 0.
        int rotation = context.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break; // Natural orientation
            case Surface.ROTATION_90:
                degrees = 90;
                break; // Landscape left
            case Surface.ROTATION_180:
                degrees = 180;
                break;// Upside down
            case Surface.ROTATION_270:
                degrees = 270;
                break;// Landscape right
            default:
                break;
        }

        int result;
        // For a front camera the sum is mirrored back: sensor 270 at display 0 gives 270, then 90.
        // For a back camera with sensor 90 at display 90 the result is 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.gensee.view.VideoCapture#isSupportFlashOnOrOff()
     */
    @Override
    public boolean isSupportFlashOnOrOff() {
        // Torch mode counts as flash support. If getParameters throws, the reference is dropped
        // without release, so later calls treat the camera as absent.
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters p = null;
        try {
            p = mCamera.getParameters();
        } catch (Exception e) {
            mCamera = null;
        }
        if (p == null) {
            return false;
        }

        List<String> flashModes = p.getSupportedFlashModes();
        if (flashModes == null) {
            return false;
        }
        return flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.gensee.view.VideoCapture#switchFlashOnOrOff(boolean)
     */
    @Override
    public void switchFlashOnOrOff(boolean on) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        if (params == null) {
            return;
        }
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null) {
            return;
        }

        // Parameters are written only when the mode actually changes and the target mode is
        // listed. Turning the flash on uses torch mode.
        String flashMode = params.getFlashMode();
        if (on) {
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(params);
                }
            }
        } else {
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(params);
                }
            }
        }
    }

    @Override
    public void focusOnTouch(double x, double y, int areaSize,
                             int meteringAreaSize, int width, int height) {

        // An open camera is required, because this call and the support checks run outside the try
        // block.
        Camera.Parameters params = mCamera.getParameters();
        mFocusAreaSupported = params.getMaxNumFocusAreas() > 0
                && isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                params.getSupportedFocusModes());
        mMeteringAreaSupported = params.getMaxNumMeteringAreas() > 0;
        x = Math.round(x);
        y = Math.round(y);
        // Both lists are created together on the first tap and reused afterwards.
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<Camera.Area>();
            mFocusArea.add(new Camera.Area(new Rect(), 1));
            mMeteringArea = new ArrayList<Camera.Area>();
            mMeteringArea.add(new Camera.Area(new Rect(), 1));
        }
        // Compute rectangle in preview view.
        Rect focusRect = calculateTapArea((float) x, (float) y, 1f, width,
                height, areaSize);
        Rect meteringRect = calculateTapArea((float) x, (float) y, 1.5f,
                width, height, meteringAreaSize);
        mFocusArea.clear();
        mFocusArea.add(new Camera.Area(focusRect, 1000));
        mMeteringArea.clear();
        mMeteringArea.add(new Camera.Area(meteringRect, 1000));

        try {
            // Areas must be applied before autoFocus starts. Failures in either step are only
            // logged.
            setFocusParameters();
            mCamera.autoFocus(mAutoFocusCallback);
        } catch (Exception e) {
            GenseeLog.e(TAG, "autoFocus exception e.msg = " + e.getMessage());
        }
    }

    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /*
     * mFocusArea
     * <p>Determine the preview rect for auto-focus, which may be a little bit
     * but not all of the preview rect.</p>
     */
    private static Rect calculateTapArea(float x, float y, float coefficient,
                                         int previewW, int previewH, int focusAreaSize) {
        // ///////////////////////////x y 为点击点 preview上的位置
        GenseeLog.e(TAG, "focus position : " + x + " : " + y);
        // The tap is mapped into the camera's -1000..1000 space. y scales directly, and x is
        // mirrored through (previewW - x). With W=1000, H=2000, a tap at (250, 500) and areaSize
        // 200: the y term is -500 and clamps to -600, and the x term is 500 and clamps to 400.
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        // 将点击点转换为左上为0,0的坐标系， 且为竖屏状态下的坐标系统
        int previewTop = clamp(
                Float.valueOf((y / previewH) * 2000 - 1000).intValue(),
                areaSize);
        int previewLeft = clamp(
                Float.valueOf(((previewW - x) / previewW) * 2000 - 1000)
                        .intValue(), areaSize);
        // rect作为相机的聚焦区域，其坐标系已转换为竖屏状态下的坐标系统。
        int focusAreaArrivedTop = previewTop + areaSize;
        int focusAreaArrivedLeft = previewLeft + areaSize;
        GenseeLog.d(TAG, "previewArea:" + previewTop + "  " + previewLeft
                + " " + focusAreaArrivedTop + " " + focusAreaArrivedLeft);
        // 矩形区域
        Rect rectF = new Rect(previewTop, previewLeft, focusAreaArrivedTop,
                focusAreaArrivedLeft);
        return rectF;
    }

    /*
     * 根据位置计算出一块较小的区域，以便聚焦的时候用
     */
    private static int clamp(int x, int areaSize) {
        int result;
        // An area that would cross ±1000 is pinned to that edge: x=950 with size 200 gives 800,
        // spanning 800..1000. Otherwise the area is centred on x: x=0 gives -100.
        if (Math.abs(x) + areaSize > 1000) {
            if (x > 0) {
                result = 1000 - areaSize;
            } else {
                result = -1000 + areaSize;
            }
        } else {
            result = x - areaSize / 2;
        }
        return result;
    }

    private void setFocusParameters() throws Exception {
        Camera.Parameters params = mCamera.getParameters();
        // Flash is forced off on every tap, which also turns off a torch switched on through
        // switchFlashOnOrOff.
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        if (mFocusAreaSupported) {
            // 设置主进焦点
            params.setFocusAreas(mFocusArea);
        }
        if (mMeteringAreaSupported) {
            // 设置测光区域
            params.setMeteringAreas(mMeteringArea);
        }
        // 设置参数
        mCamera.setParameters(params);
    }

    @Override
    public boolean isSupportFocusAuto() {
        // Read under cameraLock so the camera is not released mid-query. Without a camera the
        // answer is false.
        synchronized (cameraLock) {
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                return isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                        params.getSupportedFocusModes());
            }
        }
        return false;
    }

    private final class AutoFocusCallback implements
            Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            // The listener learns whether focus succeeded, and then the focus cycle is cancelled
            // on the camera that reported it.
            if (onCameraInfoListener != null) {
                onCameraInfoListener.onManualFocus(focused);
            }
            camera.cancelAutoFocus();
        }
    }

}
