/*
 * Runs a hardware H.264 encoder and routes each encoded buffer by its NAL unit type. Raw frames go
 * in through sendEncodeFrame once start() has run, and the encoder hands its output to onEncode.
 * onEncode tags each buffer with a VideoParam format code: 2000 for SPS/PPS config, 2001 for IDR
 * frames and 2002 for other slices. If the external callback is set, the buffer goes only to that
 * callback. Otherwise the local-view callback gets a copy and the video core gets the buffer
 * itself. After a buffer without a start code or with an unhandled type, every buffer is dropped
 * until the next IDR frame.
 */
package com.gensee.view;

import com.gensee.media.ViEncoder;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.videoparam.VideoParam;

import java.util.Calendar;

public class VideoHardEncoded {

    private static final String TAG = "VideoHardEncoded";

    /**
     * Created in the constructor and kept until release; its onEncode output is forwarded to this
     * class's onEncode.
     */
    private ViEncoder viEncoder;

    /**
     * When non-null, this takes precedence: each encoded buffer goes only here, and neither the
     * local-view callback nor the video core receives it.
     */
    private OnVideoHardEncodeDataCallback mOnVideoHardEncodeDataCallback;
    /**
     * Used only while the external callback is null; it always receives a fresh copy of the
     * buffer.
     */
    private OnVideoHardEncodeDataCallback mDataCallbackFormLocalView;

    /**
     * Holds the most recent SPS/PPS bytes, reset at the start of each config buffer and cleared by
     * release.
     */
    private byte[] configBuf;

    private IVideoCoreInterface iVideoCoreInterface;

    long nCountStartTime = Calendar.getInstance().getTimeInMillis();

    /**
     * Set after a rejected buffer; while true, onEncode drops everything except type-5 (IDR)
     * units, so receivers resume on a keyframe.
     */
    private boolean bNeedIFrame = false;

    /**
     * Hands one raw frame to the encoder, using the whole array length as the frame size.
     */
    public void sendEncodeFrame(byte[] data, int width, int height, int filter) {
        if (viEncoder != null) {
            viEncoder.encodeFrame(data, width, height, data.length, 0);
        }
    }

    /**
     * The anonymous subclass routes encoder output into onEncode below; nothing is encoded until
     * start() is called.
     */
    public VideoHardEncoded(int width, int height, IVideoCoreInterface iVideoCoreInterface) {
        this.iVideoCoreInterface = iVideoCoreInterface;
        viEncoder = new ViEncoder() {
            @Override
            public void onEncode(byte[] data, int offset, int length, int flag, int width, int height) {
                VideoHardEncoded.this.onEncode(data, offset, length, flag, width, height);
            }
        };
    }

    /**
     * No null check here, unlike the setters below.
     */
    public void start() {
        viEncoder.start();
    }

    public void setBitRate(int newBitRate) {
        if (viEncoder != null) {
            viEncoder.setBitRate(newBitRate);
        }
    }

    public void setFps(int newFps) {
        if (viEncoder != null) {
            viEncoder.setFps(newFps);
        }
    }

    /**
     * Reads data from index 0 and does not use offset. A config buffer may be split, and its tail
     * is fed back through this same method.
     */
    private void onEncode(byte[] data, int offset, int length, int flag, int width, int height) {

        VideoParam videoParam = new VideoParam();
        videoParam.width = width;
        videoParam.height = height;
        // Default format; each NAL-type branch below overwrites it.
        videoParam.fmt = 2002;

        videoParam.fps = 15;
        videoParam.bitCount = 0x1E848;

        // length of the H.264 start code (00 00 00 01 or 00 00 01), 0 if none
        int bufferLen = 0;
        // Checks for a 4-byte start code first, then a 3-byte one. Both checks assume data holds
        // at least four bytes.
        if (data[0] == 0x00 && data[1] == 0x00 && data[2] == 0x00 && data[3] == 0x01) {
            bufferLen = 4;
        } else if (data[0] == 0x00 && data[1] == 0x00 && data[2] == 0x01) {
            bufferLen = 3;
        } else {
            bufferLen = 0;
        }
        // A buffer without a start code is dropped, and the next IDR is awaited.
        if (bufferLen == 0) {
            GenseeLog.w(TAG, "onFrame UC_PIX_FMT_H264_KEY fileter not 264 data");
            bNeedIFrame = true;
            return;
        }
        // The NAL type is the low five bits of the header byte after the start code. For example,
        // 0x67 & 0x1F = 7 (SPS), 0x65 gives 5 (IDR) and 0x41 gives 1.
        int type = data[bufferLen] & 0x1F;

        // While waiting for a keyframe, SPS/PPS buffers are dropped along with P slices.
        if(bNeedIFrame && type != 5){
            return;
        }
        bNeedIFrame = false;
        if (type == 7 || type == 8) {
            // split SPS/PPS config from any following NAL units
            byte[] extData = null;
            configBuf = null;
            // Scans for the next start code of the same length as the first one. The bound
            // data.length - bufferLen keeps data[i + bufferLen] inside the array.
            for (int i = bufferLen; i < data.length - bufferLen; i++) {
                if (data[i] == 0x00 && data[i + 1] == 0x00 && ((bufferLen == 4 && data[i + 2] == 0x00 && data[i + 3] == 0x01) || (bufferLen == 3 && data[i + 2] == 0x01))) {
                    int type1 = data[i + bufferLen] & 0x1F;
                    // Further SPS/PPS units stay part of the config, so the scan skips past their
                    // start code.
                    if (type1 == 7 || type1 == 8) {
                        i += bufferLen;
                        continue;
                    } else {
                        // The first non-config unit at i splits the buffer. For example, with
                        // length 1030 and an IDR starting at i = 30, configBuf gets bytes 0-29 and
                        // extData gets the remaining 1000 bytes.
                        if (configBuf == null) {

                            configBuf = new byte[i];
                            System.arraycopy(data, 0, configBuf, 0, configBuf.length);
                        }
                        extData = new byte[length - i];
                        System.arraycopy(data, i, extData, 0, extData.length);
                        break;
                    }
                }
            }
            // If no other unit follows, the whole buffer is config.
            if (configBuf == null) {
                configBuf = data;
            }
            if (configBuf != null) {
                videoParam.fmt = 2000;
                if (null != mOnVideoHardEncodeDataCallback) {
                    mOnVideoHardEncodeDataCallback.onVideoHardEncodeData(configBuf, videoParam);
                } else {
                    if (mDataCallbackFormLocalView != null) {
                        // The copy gives the local view its own array, separate from the one
                        // passed to the video core.
                        byte[] pInputTemp = new byte[configBuf.length];
                        System.arraycopy(configBuf, 0, pInputTemp, 0, configBuf.length);
                        mDataCallbackFormLocalView.onVideoHardEncodeData(pInputTemp, videoParam);
                    }
                    if (iVideoCoreInterface != null) {
                        iVideoCoreInterface.sendVideoData(configBuf, videoParam);
                    }
                }
            }

            // The trailing units are handled as a new buffer, so they are delivered after the
            // config.
            if (extData != null) {
                onEncode(extData, 0, extData.length, flag, width, height);
            }
        } else if (type == 5) {
            // IDR slice.
            videoParam.fmt = 2001;
            if (null != mOnVideoHardEncodeDataCallback) {
                mOnVideoHardEncodeDataCallback.onVideoHardEncodeData(data, videoParam);
            } else {
                if (mDataCallbackFormLocalView != null) {
                    byte[] pInputTemp = new byte[data.length];
                    System.arraycopy(data, 0, pInputTemp, 0, data.length);
                    mDataCallbackFormLocalView.onVideoHardEncodeData(pInputTemp, videoParam);
                }
                if (iVideoCoreInterface != null) {
                    iVideoCoreInterface.sendVideoData(data, videoParam);
                }
            }
        } else if (type == 1) {
            // Non-IDR slice.
            videoParam.fmt = 2002;
            if (null != mOnVideoHardEncodeDataCallback) {
                mOnVideoHardEncodeDataCallback.onVideoHardEncodeData(data, videoParam);
            } else {
                if (mDataCallbackFormLocalView != null) {
                    byte[] pInputTemp = new byte[data.length];
                    System.arraycopy(data, 0, pInputTemp, 0, data.length);
                    mDataCallbackFormLocalView.onVideoHardEncodeData(pInputTemp, videoParam);
                }
                if (iVideoCoreInterface != null) {
                    iVideoCoreInterface.sendVideoData(data, videoParam);
                }
            }
        } else {
            // Any other NAL type, such as SEI (6), is logged and causes a wait for the next IDR.
            GenseeLog.w(TAG, "onFrame UC_PIX_FMT_H264_KEY fileter non data flag = " + flag + " pixFMT = " + videoParam.fmt + " width = " + width + " height = " + height);
            bNeedIFrame = true;
            return;
        }
    }

    /**
     * 释放视频硬编码
     */
    public void release() {
        // Releases the encoder and drops the cached config bytes.
        if (viEncoder != null) {
            viEncoder.release();
        }
        configBuf = null;
    }

    /**
     * Setting a non-null callback diverts all output away from the local view and the video core.
     */
    public void setOnVideoHardEncodeDataCallback(OnVideoHardEncodeDataCallback onVideoHardEncodeDataCallback) {
        this.mOnVideoHardEncodeDataCallback = onVideoHardEncodeDataCallback;
    }

    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        this.mDataCallbackFormLocalView = callback;

    }

    /**
     * Replaces the core that receives encoded buffers when no external callback is set.
     */
    public void setVideoCore(IVideoCoreInterface iVideoCoreInterface) {
        this.iVideoCoreInterface = iVideoCoreInterface;
    }

    /**
     * Asks the encoder for a keyframe; there is no null check here.
     */
    public void forceKeyFrame() {
        viEncoder.forceKeyFrame();
    }

}
