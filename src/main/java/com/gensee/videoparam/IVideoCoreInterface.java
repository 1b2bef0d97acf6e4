package com.gensee.videoparam;

import android.content.Context;

/**
 * The video core as a camera capture sees it: it takes the captured frames, the capture size and
 * remembers the camera in use (-1 none).
 */
public interface IVideoCoreInterface {
    boolean sendVideoData(byte[] data, VideoParam param);

    void setVideoSize(Context context, int width, int height);

    void saveCameraId(int cameraId);

    int getCameraId();
}
