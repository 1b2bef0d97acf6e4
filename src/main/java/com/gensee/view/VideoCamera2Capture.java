/*
 * Captures video from a Camera2 device and passes each frame to the inherited pipeline through
 * addData, as a YV12 byte array. The public open, release and switch calls only post messages to a
 * private view thread, which performs the real steps one at a time; device, session and image
 * callbacks run on a second background thread. An open picks a preview size, creates a two-image
 * YUV_420_888 ImageReader and opens the device. onOpened then builds a session over the display
 * SurfaceTexture and the reader, and onConfigured starts the repeating request and the send
 * thread. Two semaphores, isCameraOpening and cameraLock keep a release and an open from
 * overlapping.
 */
package com.gensee.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.gensee.util.Reflection;
import com.gensee.utils.GenseeLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 采集类，用来进行视频的采集
 */
public class VideoCamera2Capture extends VideoCapture {
    private static final String TAG = "VideoCamera2Capture";
    private CameraManager cameraManager;
    private CameraDevice mCameraDevice;
    private ImageReader mImageReader;
    private CaptureRequest.Builder mPreviewBuilder;
    private CameraCaptureSession mCaptureSession;
    private HandlerThread mViewThread;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Held from the start of an open until a device callback fires. _releaseCamera also takes it,
     * so a release waits for a pending open to report back before it closes anything.
     */
    private Semaphore mCameraOpenLock = new Semaphore(1);
    /**
     * Taken together with mCameraOpenLock when opening. Every device callback releases it, and
     * _releaseCamera releases it itself when there is no device to close.
     */
    private Semaphore mCameraCloseLock = new Semaphore(1);
    /**
     * Characteristics of the camera last passed to _doCameraOpen. They stay set after a release,
     * so rotation, flash and focus queries keep answering for that camera.
     */
    protected CameraCharacteristics characteristics;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Fallback crop region for touch focus until an open reads the sensor's active array size.
     */
    private Rect mActiveArraySize = new Rect(0, 0, 1, 1);
    /**
     * Message codes for mViewHandler; each is one above the previous, so all three are distinct.
     */
    private final static int CAMERA2_DO_SWITCH_CAMERA = 10000000;
    private final static int CAMERA2_RELEASE_CAMERA = CAMERA2_DO_SWITCH_CAMERA + 1;
    private final static int CAMERA2_OPEN_CAMERA = CAMERA2_RELEASE_CAMERA + 1;
    /**
     * Handler on the Camera2ViewThread. It is null after release, which turns the posting methods
     * into no-ops.
     */
    protected Handler mViewHandler;
    /**
     * True from just before openCamera until a device callback or a release; while it is true,
     * _doCameraOpen returns without opening again.
     */
    private boolean isCameraOpening = false;


    /**
     * Device callbacks run on mBackgroundHandler. Each one releases both semaphores taken by
     * _doCameraOpen and clears isCameraOpening, so the next open or release can go ahead.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            GenseeLog.d(TAG, "onOpened camera = " + camera);
            mCameraOpenLock.release();
            mCameraCloseLock.release();

            synchronized (cameraLock) {
                mCameraDevice = camera;
                // A null reader here means _releaseCamera ran while the device was opening. The
                // freshly opened device is then closed at once instead of starting a session.
                if (mImageReader == null) {
                    GenseeLog.d(TAG, "onOpened mImageReader have release");
                    mCameraDevice.close();
                    mCameraDevice = null;
                    return;
                }
                try {
                    // The preview template is the single request builder that focus, torch and
                    // frame-rate changes later modify and reissue.
                    mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    List<Surface> surfaces = new ArrayList<Surface>();

                    // The session gets up to two outputs, the display SurfaceTexture and the
                    // ImageReader. The request targets both, so the preview and frame capture
                    // share one stream size.
                    mSurfaceTexture = captureCallBack.getSurfaceTexTure();
                    if (mSurfaceTexture != null) {
                        Surface previewSurface = new Surface(mSurfaceTexture);
                        mPreviewBuilder.addTarget(previewSurface);
                        surfaces.add(previewSurface);
                    } else {
                        GenseeLog.w(TAG, "mSurfaceTexture is null");
                    }

                    if (mImageReader != null) {
                        mPreviewBuilder.addTarget(mImageReader.getSurface());
                        surfaces.add(mImageReader.getSurface());
                    } else {
                        GenseeLog.e(TAG, "mImageReader is null");
                    }

                    // Setup continues in sessionStateCallback.onConfigured on the background
                    // thread.
                    camera.createCaptureSession(surfaces, sessionStateCallback, mBackgroundHandler);
                } catch (Exception e) {
                    GenseeLog.e(TAG, "createCaptureRequest previewBuilder CameraAccessException=" + e);
                }
            }

            // Reached only while the reader still exists; a release during opening returns earlier
            // without notifying the listener.
            if (onCameraInfoListener != null) {
                onCameraInfoListener.onCameraOpen(true);
            }
            isCameraOpening = false;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            mCameraOpenLock.release();
            mCameraCloseLock.release();
            GenseeLog.d(TAG, "onDisconnected camera = " + camera);
            // Closing here and in onError leaves mCameraDevice null, which onConfigured and the
            // focus code check before they touch the session.
            camera.close();
            mCameraDevice = null;
            isCameraOpening = false;
        }

        @Override
        public void onClosed(CameraDevice camera) {
            // Fires after a close started by _releaseCamera; here it only returns the semaphores
            // and the opening flag.
            super.onClosed(camera);
            mCameraOpenLock.release();
            mCameraCloseLock.release();
            GenseeLog.d(TAG, "onClosed camera = " + camera);
            isCameraOpening = false;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            mCameraOpenLock.release();
            mCameraCloseLock.release();
            GenseeLog.w(TAG, "onError camera = " + camera + " error = " + error);
            camera.close();
            mCameraDevice = null;
            isCameraOpening = false;
            // Only the error path reports a failed open; onDisconnected does not notify the
            // listener.
            if (onCameraInfoListener != null) {
                onCameraInfoListener.onCameraOpen(false);
            }
        }
    };

    private CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The camera is already closed
            synchronized (cameraLock) {
                // _releaseCamera may have closed and cleared the device between
                // createCaptureSession and this callback; the session is then not used.
                if (null == mCameraDevice) {
                    return;
                }
                GenseeLog.d(TAG, "onConfigured session = " + session.toString());
                // When the session is ready, we start displaying the preview.
                mCaptureSession = session;
                // Subclass hook, run with the session stored but before the repeating request
                // starts.
                toStartPreview();
                try {
                    // 设置返回帧数
                    Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    // Chooses an AE frame-rate range around nBaseFrate. A null result leaves the
                    // template's default range.
                    Range<Integer> range = getSuitableFps(ranges);
                    if (range != null) {
                        mPreviewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
                    } else {
                        GenseeLog.e(TAG, " Get SuiteFps Error!");
                    }
                    //检查对焦模式
                    int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                    // Continuous-video autofocus is set only when the camera lists it; otherwise
                    // the template's AF mode stays.
                    for (int af : afModes) {
                        // 支持自动对焦
                        if (af == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                        }
                    }

                    // Starting the repeating request with sessionCaptureCallback is what makes
                    // frames reach the ImageReader. Only after this is the preview marked running,
                    // rotation recomputed for the new camera and the send thread started.
                    mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), sessionCaptureCallback, mBackgroundHandler);
                    mPreviewRunning = true;
                    caculateRotate();
                    startSendThread();
                } catch (CameraAccessException e) {
                    GenseeLog.e(TAG, "setRepeatingRequest cameraAccessException");
                    // If the request cannot start, the whole camera is released, including the
                    // reader and the device.
                    mPreviewRunning = false;
                    _releaseCamera();
                }
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            // A failed configuration is only logged. The semaphores were already returned in
            // onOpened, so a later open or release can still run.
            GenseeLog.w(TAG, "onConfigureFailed session = " + session.toString());
        }
    };

    /**
     * Receives results of the main preview request. It is replaced whenever focus or torch changes
     * reissue the repeating request.
     */
    private CameraCaptureSession.CaptureCallback sessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // On Android R and newer, results are left as they are; on older versions each result
            // goes to recycle, which closes its internal metadata.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return;
            }
            //处理mResults 的 close 函数
            recycle(result);
        }
    };

    private long nStartTime = Calendar.getInstance().getTimeInMillis();
    private int frameCount = 0;
    /**
     * Runs on mBackgroundHandler for each frame the reader has ready.
     */
    private ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {
                synchronized (cameraLock) {
                    // Acquiring under cameraLock and matching reader against mImageReader drops
                    // frames from a reader that has already been closed or replaced by a newer
                    // open.
                    if (mImageReader == null || reader != mImageReader)
                        return;
                    image = reader.acquireNextImage();
                }
            } catch (Exception e) {
                GenseeLog.w(TAG, "onImageAvailable acquireNextImage exception = " + e.getMessage());
            }
            if (image != null) {
                try {
                    byte[] data = getDataFromImage(image);
                    // For YUV_420_888, getBitsPerPixel is 12, so a 640x480 frame must yield
                    // 640*480*12/8 = 460800 bytes. A frame whose crop differs from the current
                    // mWidth x mHeight is skipped.
                    int checkSize = mWidth * mHeight * ImageFormat.getBitsPerPixel(image.getFormat()) / 8;
                    if (data != null && data.length == checkSize) {
                        processVideoData(data, mWidth, mHeight);
                    }
                } catch (Exception e) {
                    GenseeLog.e(TAG, "onImageAvailable imageToYv12 Exception=" + e + ",message=" + e.getMessage());
                    for (StackTraceElement element : e.getStackTrace()) {
                        GenseeLog.e(TAG, "\tat " + element);
                    }

                    e.printStackTrace();
                } finally {
                    // Closing in finally returns the buffer to the reader, which holds at most two
                    // images. Otherwise acquireNextImage would run out of images.
                    image.close();
                }
            }
        }
    };

    /**
     * Target frame rate used by getSuitableFps.
     */
    private int nBaseFrate = 25;
    /**
     * Installed only by focusOnTouch. It watches the AF state until it locks, then puts the
     * request back into continuous-video AF.
     */
    private CameraCaptureSession.CaptureCallback mAfCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        private void process(CaptureResult result) {
            if (mCameraDevice == null || mCaptureSession == null || mPreviewBuilder == null)
                return;
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null) {
                return;
            }
            GenseeLog.d(TAG, "mAfCaptureCallback afState = " + afState);
            // Both locked states end the touch-focus cycle; only FOCUSED_LOCKED is reported to the
            // listener as success.
            if ((CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                    CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState)) {
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                // Cancelling the trigger keeps the repeating request from restarting the AF scan
                // on every repeat.
                mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                try {
                    if (onCameraInfoListener != null) {
                        onCameraInfoListener.onManualFocus(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState);
                    }
                    // Reissuing with a null callback removes this callback, so process stops
                    // running after the first locked result.
                    mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
                } catch (CameraAccessException e) {
                    GenseeLog.e(TAG, "setRepeatingRequest failed, errMsg: " + e.getMessage());
                }
            }
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }
    };


    /**
     * Reflection handles shared by all instances. recycle looks them up on first use and caches
     * them here.
     */
    static Method sTargetMethod;
    static Field sTargetField;

    /**
     * Both handler threads start here, so the open, release and switch messages have a looper
     * before any public call.
     */
    public VideoCamera2Capture() {
        super();
        startViewThread();
        startBackgroundThread();
        Reflection.exemptAll();
    }


    /**
     * The handler dispatches the three message codes. An open message must carry the camera index
     * as an Integer and is ignored otherwise.
     */
    private void startViewThread() {
        if (null == mViewThread) {
            mViewThread = new HandlerThread("Camera2ViewThread");
            mViewThread.start();
            mViewHandler = new Handler(mViewThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case CAMERA2_DO_SWITCH_CAMERA:
                            _doSwitchCamera();
                            break;
                        case CAMERA2_OPEN_CAMERA:
                            if (msg.obj != null && msg.obj instanceof Integer) {
                                _doCameraOpen((int) msg.obj);
                            }
                            break;
                        case CAMERA2_RELEASE_CAMERA:
                            _releaseCamera();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    private void stopViewThread() {
        if (mViewThread != null) {
            // quitSafely lets messages that are already due run before the looper stops, and join
            // waits for the thread to finish. The fields are cleared only when join is not
            // interrupted.
            mViewThread.quitSafely();
            try {
                mViewThread.join();
                mViewThread = null;
                mViewHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startBackgroundThread() {
        // Guarded so that repeated starts reuse the existing thread.
        if (null == mBackgroundThread) {
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the view thread. It needs a started preview, camera permission, a CameraManager from
     * an earlier open or from isCameraSwitchEnable, and at least two camera ids.
     */
    private void _doSwitchCamera() {
        if (!mBeginPreviewRunning) {
            GenseeLog.w(TAG, "this divice didn't open camera");
            return;
        }
        if (!checkCameraPermission()) {
            GenseeLog.w(TAG, "_doSwitchCamera checkCameraPermission fail");
            return;
        }
        if (cameraManager == null) {
            GenseeLog.w(TAG, "_doSwitchCamera cameraManager==null");
            return;
        }
        int cameraIdListSize = 0;
        try {
            // If listing the ids fails, the count stays 0 and the switch is abandoned below.
            cameraIdListSize = cameraManager.getCameraIdList().length;
        } catch (CameraAccessException cameraAccessException) {
            GenseeLog.e(TAG, "do camera switch ids length failure");
        }
        if (cameraIdListSize < 2) {
            GenseeLog.w(TAG, "this divice can't switch camera");
            return;
        }
        GenseeLog.d(TAG, "cameraIdList size = " + cameraIdListSize);
        // The current camera is released first. The release leaves characteristics untouched, so
        // the facing lookup below still sees the old camera.
        _releaseCamera();

        // 获取cameramanager
        CameraManager manager = (CameraManager) captureCallBack.getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            Integer currentLensFacing = null;
            // 获取支持的相机
            String[] cameraIdList = manager.getCameraIdList();
            for (String id : cameraIdList) {
                // The current facing is read only when cameraIndex matches a listed id, and it
                // comes from the stored characteristics of the last opened camera.
                if (TextUtils.equals(id, "" + cameraIndex)) {
                    // 获取相机的面
                    currentLensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    break;
                }
            }

            // LENS_FACING_FRONT is 0, so when the facing is unknown, or is neither front nor back,
            // the search below looks for a front camera.
            int reverseLensFacing = 0;

            if (currentLensFacing != null) {
                if (currentLensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    reverseLensFacing = CameraCharacteristics.LENS_FACING_FRONT;
                } else if (currentLensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    reverseLensFacing = CameraCharacteristics.LENS_FACING_BACK;
                }
            }

            // Ids are probed as "0" up to "n-1", and the first one with a stream map and the
            // wanted facing becomes cameraIndex. With no match, cameraIndex stays the same and the
            // same camera reopens.
            for (int i = 0; i < manager.getCameraIdList().length; i++) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics("" + i);
                StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (streamConfigurationMap != null) {
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == reverseLensFacing) {
                        cameraIndex = i;
                        break;
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // Opened directly on this thread rather than by message; the release above has already
        // cleared isCameraOpening.
        _doCameraOpen(cameraIndex);

        if (iVideoCoreInterface != null) {
            iVideoCoreInterface.saveCameraId(cameraIndex);
        }
    }

    /**
     * Runs on the view thread or, after a failed repeating request, inside onConfigured. It blocks
     * on mCameraOpenLock while an open is still waiting for its device callback.
     */
    private void _releaseCamera() {
        try {
            synchronized (cameraLock) {
                mCameraOpenLock.acquire();
                // The send thread stops before the session and the device go away.
                releaseSendThread();
                if (mCaptureSession != null) {
                    mCaptureSession.close();
                }
                if (mCameraDevice != null) {
                    GenseeLog.d(TAG, "videocapture releaseCamera camera not null");
                    // Closing the device later triggers onClosed, which releases the close lock.
                    // When there is no device, the lock is released here so the count still
                    // balances.
                    mCameraDevice.close();
                } else {
                    mCameraCloseLock.release();
                    GenseeLog.d(TAG, "videocapture releaseCamera camera null");
                }
                if (mImageReader != null) {
                    mImageReader.close();
                }
                mCaptureSession = null;
                mCameraDevice = null;
                // Clearing the reader also makes a pending onOpened close its device, and makes
                // onImageAvailable ignore late frames.
                mImageReader = null;
                isCameraOpening = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GenseeLog.e(TAG, "_releaseCamera Exception=" + e);
        } finally {
            // The open lock is returned even when closing throws.
            mCameraOpenLock.release();
        }
    }

    /**
     * Runs on the view thread. Both semaphores stay held from here until a device callback fires
     * or an exception is caught below, so a second open blocks until the first reports back.
     */
    private void _doCameraOpen(int cameraIndex) {
        if (isCameraOpening) {
            GenseeLog.d(TAG, "_doCameraOpen cameradevice have opened");
            return;
        }

        if (captureCallBack == null) {
            return;
        }
        // On a first open, characteristics is still null and this returns at once; onConfigured
        // recomputes the rotation for the new camera.
        caculateRotate();
        mSurfaceTexture = captureCallBack.getSurfaceTexTure();
        if (!checkCameraPermission()) {
            return;
        }
        try {
            GenseeLog.d(TAG, "_doCameraOpen begin open cameraIndex=" + cameraIndex);
            mCameraOpenLock.acquire();
            GenseeLog.d(TAG, "_doCameraOpen get Semaphore cameraopenlock success");
            mCameraCloseLock.acquire();
            GenseeLog.d(TAG, "_doCameraOpen get Semaphore cameracloselock success");

            // 获取cameramanager
            cameraManager = (CameraManager) captureCallBack.getContext().getSystemService(Context.CAMERA_SERVICE);
            characteristics = cameraManager.getCameraCharacteristics("" + cameraIndex);

            int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // A hardware level below FULL is only logged; such devices are still opened.
            if (level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                GenseeLog.w(TAG, "camera2 feature not support hardwarelevel = " + level);
            }

            // Kept as the fallback crop region for focusOnTouch.
            mActiveArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            // Sizes whose longer side is under 300 are dropped: 176x144 is removed, while 320x240
            // stays.
            Size[] outputs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
            List<Size> size = null;
            if (outputs != null) {
                size = new ArrayList<>();
                for (int index = 0; index < outputs.length; index++) {
                    Size frameSize = outputs[index];
                    if (Math.max(frameSize.getWidth(), frameSize.getHeight()) < 300) {
                        GenseeLog.d(TAG, "Supported w = " + frameSize.getWidth() + " h = " + frameSize.getHeight() + "(size too small, remove this)");
                    } else {
                        GenseeLog.d(TAG, "Supported w = " + frameSize.getWidth() + " h = " + frameSize.getHeight());
                        size.add(frameSize);
                    }
                }
            }

            // mWidth and mHeight are reset before matching, and the chosen size then replaces
            // them, so checkSize in onImageAvailable matches the reader's frames.
            resetPreviewWH();
            Size suiteSize = getOptimalPreviewSize(size, mWidth, mHeight);

            GenseeLog.d(TAG, "getOptimalPreviewSize suiteSize widht = " + suiteSize.getWidth() + " height = " + suiteSize.getHeight());
            mWidth = suiteSize.getWidth();
            mHeight = suiteSize.getHeight();
            // Two images can be held at once; a frame must be closed before a third one can be
            // acquired.
            mImageReader = ImageReader.newInstance(mWidth, mHeight, ImageFormat.YUV_420_888, 2);

            mImageReader.setOnImageAvailableListener(onImageAvailableListener, mBackgroundHandler);

            // The display buffer gets the same size as the reader, so both targets of one request
            // agree.
            if (mSurfaceTexture != null) {
                // 将surface的宽高和size的宽高统一
                mSurfaceTexture.setDefaultBufferSize(suiteSize.getWidth(), suiteSize.getHeight());
            }

            notifyPreviewSize();
            GenseeLog.d(TAG, "Get Suite Preview fbv width = " + suiteSize.getWidth() + " height = " + suiteSize.getHeight());

            GenseeLog.d(TAG, "openCamera cameraIndex = " + cameraIndex);
            // Set before openCamera so that an open posted in the meantime returns early.
            isCameraOpening = true;
            cameraManager.openCamera("" + cameraIndex, deviceStateCallback, mBackgroundHandler);
        } catch (Exception e) {
            // On any failure both semaphores are returned here, since no device callback will come
            // to release them.
            mCameraOpenLock.release();
            mCameraCloseLock.release();
            e.printStackTrace();
            GenseeLog.e(TAG, "doCameraOpen exception message = " + e.getMessage());
        }
    }

    /**
     * Reads the superclass field mResults of the result by reflection and invokes
     * CameraMetadataNative.close on it. Lookup failures are only printed, and the result is left
     * as it is.
     */
    private void recycle(TotalCaptureResult result) {
        try {
            if (null == sTargetField) {
                Class<?> superclass = result.getClass().getSuperclass();
                sTargetField = superclass.getDeclaredField("mResults");
                sTargetField.setAccessible(true);
            }

            if (null == sTargetMethod) {
                Class<?> aClass = Class.forName("android.hardware.camera2.impl.CameraMetadataNative");
                sTargetMethod = aClass.getDeclaredMethod("close");
                sTargetMethod.setAccessible(true);
            }
            sTargetMethod.invoke(sTargetField.get(result));
        } catch (NoSuchFieldException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reused output buffer. Every call returns this same array, overwritten by the next frame, and
     * it is reallocated only when the frame size changes.
     */
    private byte[] yv12Data;

    /**
     * Packs the cropped planes into planar YV12: all of Y, then V, then U. For 640x480 that is
     * 307200 Y bytes followed by 76800 V bytes and 76800 U bytes, 460800 in total.
     */
    private byte[] getDataFromImage(Image image) {
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        //YV12  YYYYYYYY VV UU
        if (!checkAndroidImageFormat(image)) {
            return null;
        }
        int dataSize = width * height * ImageFormat.getBitsPerPixel(format) / 8;
        if (yv12Data == null || yv12Data.length != dataSize) {
            yv12Data = new byte[dataSize];
        }
        // Scratch row for strided planes. It is sized by the Y row stride, which covers the
        // shorter chroma reads.
        byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        for (int i = 0; i < planes.length; i++) {
            // planes are written one after another in Y, V, U order
            Image.Plane plane = null;
            // In YUV_420_888, planes[1] is U and planes[2] is V, so reading 2 before 1 gives
            // YV12's V-before-U order.
            if (i == 0) {
                plane = planes[0];
            } else if (i == 1) {
                plane = planes[2];
            } else if (i == 2) {
                plane = planes[1];
            }

            ByteBuffer buffer = plane.getBuffer();
            int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();
            // Chroma planes are half the width and height, and the crop offset into them is halved
            // too.
            int shift = (i == 0) ? 0 : 1;
            int w = crop.width() >> shift;
            int h = crop.height() >> shift;
            ((Buffer) buffer).position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
            for (int row = 0; row < h; row++) {
                int length;
                // getBitsPerPixel is 12 here, so 12/8 is 1 and a plane with pixelStride 1 is
                // copied a row at a time. Interleaved chroma with pixelStride 2 takes the other
                // branch: for w=320 it reads (320-1)*2+1 = 639 bytes and keeps every second byte.
                if (pixelStride == ImageFormat.getBitsPerPixel(format) / 8) {
                    length = w * (ImageFormat.getBitsPerPixel(format) / 8);
                    buffer.get(yv12Data, channelOffset, length);
                    channelOffset += length;
                } else {
                    length = (w - 1) * pixelStride + ImageFormat.getBitsPerPixel(format) / 8;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < w; col++) {
                        yv12Data[channelOffset] = rowData[col * pixelStride];
                        channelOffset++;
                    }
                }
                // The skip to the next row is left out after the last row, because that row's
                // padding may lie past the end of the buffer.
                if (row < h - 1) {
                    ((Buffer) buffer).position(buffer.position() + rowStride - length);
                }
            }
        }
        return yv12Data;
    }

    /**
     * Accepts only the three YUV 4:2:0 formats, and only with the three planes that
     * getDataFromImage indexes.
     */
    private boolean checkAndroidImageFormat(Image image) {
        int format = image.getFormat();
        Image.Plane[] planes = image.getPlanes();
        switch (format) {
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                if (planes.length == 3) {
                    return true;
                } else {
                    GenseeLog.e(TAG, "YUV420 format Images should have 3 planes!");
                    return false;
                }
            default:
                GenseeLog.e(TAG, "YUV420 format not support!");
                return false;
        }
    }

    /**
     * Empty hook for subclasses; onConfigured calls it under cameraLock before the repeating
     * request starts.
     */
    protected void toStartPreview() {

    }

    /**
     * Subclass hook. It receives the shared yv12Data array and by default forwards it to addData.
     */
    protected void processVideoData(byte[] videoBuff, int width, int height) {
        addData(videoBuff, width, height);
    }

    @Override
    public void setOrientation(int orientation) {
        GenseeLog.d(TAG, "setOrientation ortation = " + orientation);
        // The value is read again after super.setOrientation. Rotation and preview size are
        // refreshed only when it changed while a device is open and previewing.
        int oldOrientation = this.orientation;
        super.setOrientation(orientation);

        if (oldOrientation != this.orientation &&
                mPreviewRunning && mCameraDevice != null) {
            caculateRotate();
            notifyPreviewSize();
        }
    }

    @Override
    public void doCameraSwitch() {
        if (mViewHandler != null) {
            // Drops a switch that is still pending, so repeated requests switch only once.
            mViewHandler.removeMessages(CAMERA2_DO_SWITCH_CAMERA);
            mViewHandler.sendEmptyMessage(CAMERA2_DO_SWITCH_CAMERA);
        }
    }

    @Override
    protected boolean doCameraOpen() {
        if (mViewHandler != null) {
            GenseeLog.i(TAG, "doCameraOpen sendMessageDelayed(150)");
            // Pending open and release messages are dropped, so among requests made within 150 ms
            // only the last one runs. It always returns false; the outcome arrives later through
            // onCameraInfoListener.onCameraOpen.
            mViewHandler.removeMessages(CAMERA2_RELEASE_CAMERA);
            mViewHandler.removeMessages(CAMERA2_OPEN_CAMERA);
            Message message = mViewHandler.obtainMessage();
            message.what = CAMERA2_OPEN_CAMERA;
            message.obj = cameraIndex;
            mViewHandler.sendMessageDelayed(message, 150);
        }
        return false;
    }

    @Override
    public boolean releaseCamera() {
        if (mViewHandler != null) {
            GenseeLog.i(TAG, "releaseCamera sendMessageDelayed(150)");
            mViewHandler.removeMessages(CAMERA2_RELEASE_CAMERA);
            mViewHandler.removeMessages(CAMERA2_OPEN_CAMERA);
            // Cleared immediately, not when the release message runs.
            isCameraOpening = false;
            Message message = mViewHandler.obtainMessage();
            message.what = CAMERA2_RELEASE_CAMERA;
            mViewHandler.sendMessageDelayed(message, 150);
        }
        return true;
    }

    /**
     * Among ranges that contain nBaseFrate (25), it picks the lowest upper bound, then the lower
     * bound nearest 25. For [10,30], [15,30], [25,25], [30,30]: [10,30] is taken, [15,30] replaces
     * it because |15-25| < |10-25|, [25,25] replaces that with its lower upper bound, and [30,30]
     * is skipped, giving [25,25].
     */
    private Range<Integer> getSuitableFps(Range<Integer>[] rangeArray) {
        int fpsMin = 0;
        int fpsMax = 0;
        if (rangeArray != null && rangeArray.length > 0) {
            for (int i = 0; i < rangeArray.length; i++) {
                Range<Integer> range = rangeArray[i];
                // 优先匹配包含nBaseFrate的帧率
                if (nBaseFrate < range.getLower() || nBaseFrate > range.getUpper()) {
                    continue;
                }
                // 取上限帧率最符合
                if (fpsMin > 0 && fpsMax > 0) {
                    if (range.getUpper() > fpsMax) {
                        continue;
                    }
                    // 取下限帧率 接近 nBaseFrate
                    if (range.getUpper() == fpsMax) {
                        if (Math.abs(range.getLower() - nBaseFrate) < Math.abs(fpsMin - nBaseFrate)) {
                            fpsMin = range.getLower();
                            fpsMax = range.getUpper();
                        }
                        continue;
                    }
                }

                fpsMin = range.getLower();
                fpsMax = range.getUpper();
            }
        }
        if (fpsMin > 0 && fpsMax > 0) {
            GenseeLog.i(TAG, "camera fps fpsMin = " + fpsMin + " fpsMax = " + fpsMax);
            return new Range<>(fpsMin, fpsMax);
        }
        GenseeLog.w(TAG, "camera suitable fps not found");
        // When no range contains 25, the first listed range is used; the result is null only for a
        // missing or empty array.
        return (rangeArray != null && rangeArray.length > 0 ? rangeArray[0] : null);
    }

    /**
     * 获得最接近宽度和高度的size
     *
     * @param sizes  尺寸列表
     * @param width  要求的宽度
     * @param height 要求的高度
     * @return 最佳的宽和高
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, int width, int height) {
        if (sizes == null) {
            GenseeLog.w(TAG, "getOptimalPreviewSize sizes=" + sizes);
            return null;
        }
        // A size must be at least width x height and within 0.05 of the target ratio, and the
        // nearest height then wins. For 640x480 (ratio 1.333) among 1920x1080, 800x600 and
        // 640x480: 1920x1080 fails the ratio, and 640x480 beats 800x600 with a height gap of 0.
        double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) width / height;
        double minDiffHeight = Double.MAX_VALUE;
        Size optimalSize = null;
        for (Size size : sizes) {
            if (size.getWidth() >= width && size.getHeight() >= height) {
                double ratio = (double) size.getWidth() / size.getHeight();
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                    continue;
                }
                //寻找高度最接近height的尺寸
                if (Math.abs(size.getHeight() - height) < minDiffHeight) {
                    optimalSize = size;
                    minDiffHeight = Math.abs(size.getHeight() - height);
                }
            }
        }
        //未找到合适的宽高(宽高满足要求), 进行第二次选择
        if (optimalSize == null) {
            // Fallback when no size passes: the nearest height, ignoring width and ratio. An empty
            // list still returns null.
            minDiffHeight = Double.MAX_VALUE;
            for (Size size : sizes) {
                //只寻找最接近height的尺寸
                if (Math.abs(size.getHeight() - height) < minDiffHeight) {
                    optimalSize = size;
                    minDiffHeight = Math.abs(size.getHeight() - height);
                }
            }
        }
        return optimalSize;
    }


    @Override
    protected void caculateRotate() {
        // Nothing is computed before a camera has been opened.
        if (characteristics == null) {
            return;
        }
        int defaultRotation = 90;
        // 计算摄像头需要顺时针旋转的方向，以便显示
        Context context = captureCallBack.getContext();
        // With an Activity context the angle comes from the display rotation and the sensor
        // orientation; otherwise it is 0 for landscape and 90 for anything else.
        if (context instanceof Activity) {
            defaultRotation = getCameraDisplayOrientation((Activity) context, characteristics);
        } else {
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                defaultRotation = 0;
            } else {
                defaultRotation = 90;
            }
        }
        int facing = characteristics.get(CameraCharacteristics.LENS_FACING);

        // Portrait (1) adds 180 for back cameras, so a default of 90 gives 270 for a back camera
        // and 90 for a front one. Cases 10 to 13 add 1 or 2 to the angle, so case 10 with a back
        // camera and default 90 gives 271. Any other value leaves videoParam.rotate unchanged.
        switch (orientation) {
            case 1://竖屏
                videoParam.rotate = facing == CameraCharacteristics.LENS_FACING_FRONT ? defaultRotation :
                        ((defaultRotation + 180) % 360);
                break;
            case 2://横屏
                videoParam.rotate = defaultRotation;
                break;
            case 10:
                videoParam.rotate = (facing == CameraCharacteristics.LENS_FACING_FRONT ? defaultRotation :
                        ((defaultRotation + 180) % 360)) + 1;
                break;
            case 11:
            case 13:
                videoParam.rotate = (facing == CameraCharacteristics.LENS_FACING_FRONT ? defaultRotation :
                        ((defaultRotation + 180) % 360)) + 2;
                break;
            case 12:
                videoParam.rotate = 1 + defaultRotation;
                break;
        }
        GenseeLog.d(TAG, "caculateRotate rotation = " + defaultRotation + videoParam.toString() + "face = " + facing);
    }

    /**
     * 计算摄像头画面在当前屏幕方向下需要顺时针旋转的角度
     */
    public static int getCameraDisplayOrientation(
            Activity activity,
            CameraCharacteristics info) {

        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        // A front sensor at 270 with the display at 0 gives (270+0)%360 = 270, and the mirror step
        // turns that into 90. A back sensor at 90 with the display at 90 gives (90-90+360)%360 =
        // 0.
        if (info.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            result = (info.get(CameraCharacteristics.SENSOR_ORIENTATION) + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.get(CameraCharacteristics.SENSOR_ORIENTATION) - degrees + 360) % 360;
        }

        return result;
    }

    @Override
    public void release() {
        // The base release runs before the threads stop. Afterwards mViewHandler is null and the
        // posting methods do nothing.
        super.release();
        stopBackgroundThread();
        stopViewThread();
    }

    @Override
    public void switchFlashOnOrOff(boolean isOpen) {
        synchronized (cameraLock) {
            // The torch needs a live session and builder; otherwise the call is only logged.
            if (mPreviewBuilder != null && mCaptureSession != null) {
                if (isOpen) {
                    mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                } else {
                    mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
                try {
                    // The request is reissued without a capture callback, so
                    // sessionCaptureCallback no longer receives results.
                    mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                GenseeLog.w(TAG, "switchFlashOnOrOff return");
            }
        }
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        // Answers for the characteristics of the last opened camera.
        return characteristics != null && characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    /**
     * 根据触摸点对焦和测光
     * x、y 为触摸点在预览View中以左上角为原点的坐标，viewWidth、viewHeight 为预览View的宽高
     */
    @Override
    public void focusOnTouch(double x, double y, int width, int height, int viewWidth, int viewHeight) {
        // Maps a touch in the view to sensor coordinates in three steps: undo the view's
        // centre-crop scaling, rotate into the frame's own orientation, then scale into the crop
        // region. One AF and AE precapture trigger then runs on a box around that point.
        double ratioX;
        double ratioY;
        double aduX = 0;
        double aduY = 0;

        int imageWidth = mWidth;
        int imageHeight = mHeight;
        // The rotation follows the same rules as caculateRotate.
        int deviceRotation = 90;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            deviceRotation = 0;
        } else {
            deviceRotation = 90;
        }
        if (captureCallBack != null && captureCallBack.getContext() != null) {
            Context context = captureCallBack.getContext();
            if (context instanceof Activity) {
                deviceRotation = getCameraDisplayOrientation((Activity) context, characteristics);
            } else {
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    deviceRotation = 0;
                } else {
                    deviceRotation = 90;
                }
            }
        }

        // At 90 or 270 the frame is shown rotated in the view, so its width and height swap.
        if (90 == deviceRotation || 270 == deviceRotation) {
            imageWidth = mHeight;
            imageHeight = mWidth;
        }

        // View 1080x1920 with a 1280x720 frame at rotation 90 gives a 720x1280 image. Since
        // 1920*720 equals 1280*1080, the else branch scales by 1080/720 = 1.5 with aduY =
        // (1280-1920/1.5)/2 = 0, and a touch at (540,960) lands at (360,640).
        if (viewHeight * imageWidth > imageHeight * viewWidth) {
            // 裁掉图像左右
            ratioX = 1.0 * viewHeight / imageHeight;
            ratioY = 1.0 * viewHeight / imageHeight;
            aduX = (imageWidth - viewWidth / ratioX) / 2;
            aduY = 0;
        } else {
            // 裁掉图像上下
            ratioX = 1.0 * viewWidth / imageWidth;
            ratioY = 1.0 * viewWidth / imageWidth;
            aduX = 0;
            aduY = (imageHeight - viewHeight / ratioY) / 2;
        }

        double imageX = x / ratioX + aduX;
        double imageY = y / ratioY + aduY;

        /*
         * 重构0,0 点的位置
         */
        // 顺时针旋转90
        if (90 == deviceRotation) {
            // Continuing the example: imageY = 720-360 = 360 and imageX = 640, the centre of the
            // 1280x720 frame.
            double temp = imageY;
            imageY = mHeight - imageX;
            imageX = temp;
        }
        // 逆时针旋转90
        else if (270 == deviceRotation) {
            double temp = mWidth - imageY;
            imageY = imageX;
            imageX = temp;
        }

        /*
         * 算出显示摄像机裁剪区域
         */
        Rect cropRegion = mPreviewBuilder == null ? null : mPreviewBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        if (cropRegion == null) {
            GenseeLog.e(TAG, "can't get crop region");
            cropRegion = mActiveArraySize;
        }
        double cropRegionWidth = cropRegion.width();
        double cropRegionHeight = cropRegion.height();
        aduX = 0.0;
        aduY = 0.0;
        // With a 4000x3000 region and a 1280x720 frame, 720*4000 < 1280*3000, so the scale is
        // 4000/1280 = 3.125 and aduY = (3000-720*3.125)/2 = 375. The point (640,360) becomes
        // (2000,1500).
        if (mHeight * cropRegionWidth > mWidth * cropRegionHeight) {
            // 裁掉左右
            ratioX = 1.0 * cropRegionHeight / mHeight;
            ratioY = 1.0 * cropRegionHeight / mHeight;
            aduX = (cropRegionWidth - mWidth * ratioX) / 2;
        } else {
            // 裁掉上下
            ratioY = 1.0 * cropRegionWidth / mWidth;
            ratioX = 1.0 * cropRegionWidth / mWidth;
            aduY = (cropRegionHeight - mHeight * ratioY) / 2;
        }


        double subCropX = imageX * ratioX + aduX;
        double subCropY = imageY * ratioY + aduY;
        subCropX += cropRegion.left;
        subCropY += cropRegion.top;

        Rect meteringRect = new Rect();
        // The box reaches 5% of the region on each side of the point, giving 1800..2200 by
        // 1350..1650 in the example. It is clamped to 0..width and 0..height of the region.
        meteringRect.left = clamp((int) (subCropX - 0.05 * cropRegion.width()), 0, cropRegion.width());
        meteringRect.right = clamp((int) (subCropX + 0.05 * cropRegion.width()), 0, cropRegion.width());
        meteringRect.top = clamp((int) (subCropY - 0.05 * cropRegion.height()), 0, cropRegion.height());
        meteringRect.bottom = clamp((int) (subCropY + 0.05 * cropRegion.height()), 0, cropRegion.height());

        GenseeLog.d(TAG, " rect left = " + meteringRect.left + " right = " + meteringRect.right + " top = " + meteringRect.top + " bottom = " + meteringRect.bottom);

        synchronized (cameraLock) {
            // The camera may have closed while the coordinates were computed; the listener then
            // gets a failed focus.
            if (mCameraDevice == null || mCaptureSession == null || mPreviewBuilder == null) {
                if (onCameraInfoListener != null) {
                    onCameraInfoListener.onManualFocus(false);
                }
                return;
            }
            // 1000 is the highest metering weight Camera2 accepts, so this box dominates AF and
            // AE.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(meteringRect, 1000)});
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{new MeteringRectangle(meteringRect, 1000)});
            // AUTO mode with a START trigger begins a single AF scan; mAfCaptureCallback ends it
            // once AF locks.
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE_AUTO);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            try {
                // mAfCaptureCallback replaces the preview callback for as long as this request
                // repeats.
                mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), mAfCaptureCallback, mBackgroundHandler);
            } catch (CameraAccessException e) {
                GenseeLog.e(TAG, "setRepeatingRequest failed, " + e.getMessage());
            }
        }
    }

    /**
     * 判断是否支持自动聚焦
     */
    @Override
    public boolean isSupportFocusAuto() {
        // Looks for AUTO, the AF mode that focusOnTouch switches to.
        synchronized (cameraLock) {
            if (characteristics == null)
                return false;
            int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (afModes != null && afModes.length > 0) {
                for (int af : afModes) {
                    GenseeLog.d(TAG, "isSupportFocusAuto af = " + af);
                    if (af == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断是否可以切换相机
     */
    @Override
    public boolean isCameraSwitchEnable() {
        try {
            // Also sets the cameraManager field that _doSwitchCamera requires. Any exception,
            // including a missing callback or context, yields false.
            cameraManager = (CameraManager) captureCallBack.getContext().getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIdList = cameraManager.getCameraIdList();
            return cameraIdList != null && cameraIdList.length > 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both bounds are inclusive.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }
}
