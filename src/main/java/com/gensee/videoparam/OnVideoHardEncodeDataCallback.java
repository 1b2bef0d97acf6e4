package com.gensee.videoparam;

/**
 * Receives the frames of the hardware encoder (fmt 2002 is H.264).
 */
public interface OnVideoHardEncodeDataCallback {
    void onVideoHardEncodeData(byte[] data, VideoParam param);
}
