package com.gensee.media;

import java.util.Arrays;

/**
 * One video frame or codec command handed between the engine, the codecs and the video views.
 * cmd (for the encoder queue): 1 (re)create, 3 encode, 4 force a key frame. flag is the codec
 * flag of the frame; displayW/H the size to show (the decoded size unless cropped).
 */
public class VideoData {
    public int cmd;
    public byte[] data;
    public int width;
    public int height;
    public int displayW;
    public int displayH;
    public long userId;
    public int length;
    public int flag;
    public int fps;
    public int bitRate;
    public long timeStamp;

    public VideoData(int cmd) {
        this.cmd = cmd;
    }

    /**
     * A decoded frame to show.
     */
    public VideoData(byte[] data, long timeStamp, int width, int height, int displayW, int displayH) {
        this.data = data;
        this.timeStamp = timeStamp;
        this.width = width;
        this.height = height;
        this.displayW = displayW;
        this.displayH = displayH;
        this.length = data == null ? 0 : data.length;
    }

    /**
     * A coded frame of a user: the first length bytes of data, with its codec flag.
     */
    public VideoData(byte[] data, int width, int height, long userId, int length, int cmd, int flag) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.displayW = width;
        this.displayH = height;
        this.userId = userId;
        this.length = length;
        this.cmd = cmd;
        this.flag = flag;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDisplayW() {
        return displayW;
    }

    public int getDisplayH() {
        return displayH;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "VideoData [cmd=" + cmd + ", width=" + width + ", height=" + height + ", userId=" + userId
                + ", length=" + length + ", flag=" + flag + ", data=" + (data == null ? "null"
                : Arrays.toString(Arrays.copyOf(data, Math.min(8, data.length)))) + "]";
    }
}
