package com.gensee.videoparam;

/**
 * Format of a video frame or of the capture the engine asks for: size, pixel format (fmt), frame
 * rate, bit rate (bitCount), camera index and rotation in degrees.
 */
public class VideoParam {
    public int width;
    public int height;
    public int fmt;
    public int fps;
    public int bitCount;
    public int cameraIndex = -1;
    public int rotate;

    @Override
    public String toString() {
        return "VideoParam [width=" + width + ", height=" + height + ", fmt=" + fmt + ", fps=" + fps
                + ", bitCount=" + bitCount + ", cameraIndex=" + cameraIndex + ", rotate=" + rotate + "]";
    }
}
