/*
 * Each engine event is logged on the calling thread and then wrapped in a task for postPool. The
 * callback field is read only when that task runs, so it reaches whichever callback is set at that
 * moment. Capture requests go to the texture view when one is set, and to the older LocalVideoView
 * otherwise. A camera id saved by the capture side overrides the device name the engine sends,
 * until release sets it back to -1.
 */
package com.gensee.video;

import android.content.Context;
import android.hardware.Camera;

import com.gensee.callback.IVideoCallBack;
import com.gensee.common.RTSharedPref;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.UserInfo;
import com.gensee.utils.RTLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.LocalVideoView;

/**
 * Video module: relays the engine's video events and frames to the callback on the room's pool,
 * answers the camera queries and opens or closes the local capture view when the engine starts
 * or stops capturing. The capture view sends its frames back through sendVideoData.
 */
public class VideoEventImpl extends AbsVideoBase implements IRTEvent.IVideoEvent, IVideoCoreInterface {
    private static final String TAG = "VideoEventImpl";
    private static final String DEVICE_PREFIX = "camera";

    private IVideoCallBack videoCallBack;
    private ILocalVideoView localTextureVideoView;
    private LocalVideoView localVideoView;
    /**
     * -1 means no camera has been saved; volatile so a value saved on one thread is seen when
     * startCaptureVideo reads it on another.
     */
    private volatile int cameraId = -1;

    public void setVideoCallBack(IVideoCallBack videoCallBack) {
        this.videoCallBack = videoCallBack;
    }

    public void setLocalVideoView(LocalVideoView localVideoView) {
        this.localVideoView = localVideoView;
    }

    /**
     * The capture view that startCaptureVideo opens; it wins over the older LocalVideoView.
     */
    public void setLocalTextureVideoView(ILocalVideoView localVideoView) {
        this.localTextureVideoView = localVideoView;
        // The view gets this object as its video core, so through IVideoCoreInterface it can push
        // frames, the capture size and the camera id back here.
        if (localVideoView != null) {
            localVideoView.setVideoCore(this);
        }
    }

    @Override
    public int getNumberOfCameras() {
        // A RuntimeException from the camera API is logged and reported as zero cameras instead of
        // reaching the engine.
        try {
            return Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            RTLog.w(TAG, "getNumberOfCameras " + e);
            return 0;
        }
    }

    @Override
    public String getDeviceName(int cameId) {
        // The name is the prefix plus the index, so 1 gives "camera1"; getCameraIndex turns such a
        // name back into its index.
        return DEVICE_PREFIX + cameId;
    }

    /**
     * Reverses getDeviceName: "camera1" gives 1, while null, another prefix, a bare "camera" or a
     * non-numeric suffix such as "cameraX" gives -1.
     */
    private static int getCameraIndex(String deviceName) {
        if (deviceName != null && deviceName.startsWith(DEVICE_PREFIX)) {
            try {
                return Integer.parseInt(deviceName.substring(DEVICE_PREFIX.length()));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    @Override
    public boolean startCaptureVideo(long userId, String deviceName, int nWidthLimit, int nHeightLimit, int nBitrate) {
        RTLog.d(TAG, "startCaptureVideo userId = " + userId + " device = " + deviceName + " " + nWidthLimit
                + "x" + nHeightLimit + " bitrate = " + nBitrate);
        VideoParam param = new VideoParam();
        param.width = nWidthLimit;
        param.height = nHeightLimit;
        // The engine's bit rate is stored in the bitCount field.
        param.bitCount = nBitrate;
        // The engine's request carries no frame rate, so the saved setting is used, with 15 when
        // nothing is saved.
        param.fps = RTSharedPref.getIns().getInt("save.video.fps", 15);
        // A saved camera takes precedence over the engine's device name: with 1 saved and device
        // "camera0", camera 1 is opened.
        param.cameraIndex = cameraId != -1 ? cameraId : getCameraIndex(deviceName);
        // Read into a local so that the null check and the open call use the same reference even
        // if a setter runs in between.
        ILocalVideoView textureView = localTextureVideoView;
        if (textureView != null) {
            // true only means open was called; whether the camera actually opens is not reported
            // back to the engine here.
            textureView.open(param, this);
            return true;
        }
        LocalVideoView view = localVideoView;
        if (view != null) {
            view.open(param);
            return true;
        }
        // With neither view set, capture is refused and the engine gets false.
        RTLog.w(TAG, "startCaptureVideo no local video view");
        return false;
    }

    @Override
    public boolean stopCaptureVideo() {
        RTLog.d(TAG, "stopCaptureVideo");
        ILocalVideoView textureView = localTextureVideoView;
        if (textureView != null) {
            // When a texture view is set, only that view is closed, even if an older
            // LocalVideoView is also set.
            return textureView.close();
        }
        LocalVideoView view = localVideoView;
        // false when no view is set, so the engine can tell that nothing was closed.
        return view != null && view.close();
    }

    @Override
    public void onVideoJoinConfirm(final boolean ret) {
        RTLog.d(TAG, "onVideoJoinConfirm ret = " + ret);
        // This and every event below run the callback in the posted task, not in this call; each
        // null check happens inside the task.
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoJoinConfirm(ret);
                }
            }
        });
    }

    @Override
    public void onVideoCameraAvailiable(final boolean available) {
        RTLog.d(TAG, "onVideoCameraAvailiable available = " + available);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoCameraAvailiable(available);
                }
            }
        });
    }

    @Override
    public void onVideoCameraOpened() {
        RTLog.d(TAG, "onVideoCameraOpened");
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoCameraOpened();
                }
            }
        });
    }

    @Override
    public void onVideoCameraClosed() {
        RTLog.d(TAG, "onVideoCameraClosed");
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoCameraClosed();
                }
            }
        });
    }

    @Override
    public void onVideoJoin(final UserInfo user) {
        RTLog.d(TAG, "onVideoJoin user = " + user);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoJoin(user);
                }
            }
        });
    }

    @Override
    public void onVideoLeave(final long id) {
        RTLog.d(TAG, "onVideoLeave id = " + id);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoLeave(id);
                }
            }
        });
    }

    @Override
    public void onVideoActived(final UserInfo user, final boolean actived) {
        RTLog.d(TAG, "onVideoActived user = " + user + " actived = " + actived);
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoActived(user, actived);
                }
            }
        });
    }

    @Override
    public void onVideoDisplay(final UserInfo user) {
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoDisplay(user);
                }
            }
        });
    }

    @Override
    public void onVideoUndisplay(final long id) {
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoUndisplay(id);
                }
            }
        });
    }

    /**
     * length is the valid part of data; a longer buffer is cut to it before rendering.
     */
    @Override
    public void onVideoData4Render(final long userId, final int nWidth, final int nHeight, final int format,
                                   final float degree, byte[] data, int length) {
        // A null frame is dropped and never reaches the callback.
        if (data == null) {
            return;
        }
        final byte[] frame;
        // Copies only when the buffer is longer than length; e.g. a 4096-byte buffer with length
        // 3110 becomes a new 3110-byte array, while a length of 0 or less, or one at least the
        // buffer size, passes the buffer on as it is.
        if (length > 0 && length < data.length) {
            frame = new byte[length];
            System.arraycopy(data, 0, frame, 0, length);
        } else {
            frame = data;
        }
        postPool(new Runnable() {
            @Override
            public void run() {
                if (videoCallBack != null) {
                    videoCallBack.onVideoDataRender(userId, nWidth, nHeight, format, degree, frame);
                }
            }
        });
    }

    @Override
    public void onVideoSyncDisplay(boolean bSyncHostLayout, long[] userIds) {
        // Only logged; the layout sync is not passed to the callback.
        RTLog.d(TAG, "onVideoSyncDisplay sync = " + bSyncHostLayout + " users = "
                + (userIds == null ? 0 : userIds.length));
    }

    /* ---------------- IVideoCoreInterface: the capture side ---------------- */

    /**
     * The capture size is what the engine asks for next time (save.video.width/height).
     */
    @Override
    public void setVideoSize(Context context, int width, int height) {
        // A zero or negative dimension leaves both saved values unchanged, so width and height are
        // only ever saved as a pair.
        if (width > 0 && height > 0) {
            RTSharedPref.getIns().putInt("save.video.width", width);
            RTSharedPref.getIns().putInt("save.video.height", height);
        }
    }

    @Override
    public void saveCameraId(int cameraId) {
        // This value wins in startCaptureVideo's camera choice until release clears it.
        this.cameraId = cameraId;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public void release() {
        super.release();
        // Cleared after the base release, so the next capture goes back to using the engine's
        // device name.
        cameraId = -1;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }
}
