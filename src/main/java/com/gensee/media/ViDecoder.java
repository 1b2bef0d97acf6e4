/*
 * Decodes H.264 ("video/avc") frames for several users on one background thread, with one
 * MediaCodec per user id. Callers queue VideoData through decode, decodeData or decodeCache, and
 * run takes them in arrival order. Each frame goes to that user's Decoder, which is created on
 * first use. A Decoder waits for a header frame before feeding its codec and rebuilds the codec
 * when both the frame size and the header bytes change. It then renders output to the shared
 * Surface or copies it into a byte array for its listener. The thread starts in the constructor;
 * release ends the loop, after which run releases every codec.
 */
package com.gensee.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.gensee.utils.GenseeLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ViDecoder extends Thread {
    private static final String TAG = "ViDecoder";
    /**
     * Frame types are compared against the low five bits of byte 4 of each frame; 7 and 8 are the
     * header types a new Decoder waits for.
     */
    public static final int I_FRAME = 5;
    public static final int P_FRAME = 1;
    public static final int AVC_HEADER_FLAG1 = 7;
    public static final int AVC_HEADER_FLAG2 = 8;
    private static final String TYPE = "video/avc";
    /**
     * Set before start() in the constructor so run's loop does not exit at once; release clears
     * it.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Pending frames shared between callers and the decoding thread. Every access holds this
     * list's monitor, which also carries the wait/notify wake-ups.
     */
    private ArrayList<VideoData> datas = new ArrayList<VideoData>();
    /**
     * Read by each Decoder when it creates its codec and again for every output frame. When null,
     * decoded frames are copied out to the listener instead of rendered.
     */
    private Surface surface;
    private Map<Long, Decoder> decoderMap = new HashMap<Long, Decoder>();

    public ViDecoder() {
        super(ViDecoder.class.getSimpleName());
        // The field initializer at the declaration runs before this body, so colorFomat ends as 0
        // and output copies take the plain branch in Decoder.decode.
        colorFomat = 0;

        isRunning.set(true);
        start();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Creates the user's Decoder if absent, so a listener set before the first frame is already in
     * place when output arrives.
     */
    public void setDecodeListener(long userId, OnVideoDecodeListener listener) {
        Decoder decoder = getDecoder(userId);
        if (decoder != null) {
            decoder.setOnVideoDecodeListener(listener);
        }
    }

    /**
     * Wraps the whole array as one frame at offset 0. data must hold at least 5 bytes, because the
     * frame type is read from index 4.
     */
    public void decode(long userId, byte[] data, int width, int height, int flag) {
        decodeData(new VideoData(data, width, height, userId, data.length, 0, flag));
    }

    /**
     * Frames are dropped once release has been called.
     */
    public void decodeCache(List<VideoData> datasPar) {
        if (isRunning.get()) {
            synchronized (datas) {
                datas.addAll(datasPar);
                datas.notifyAll();
            }
        }
    }

    public void decodeData(VideoData vData) {
        if (isRunning.get()) {
            synchronized (datas) {
                datas.add(vData);
                datas.notifyAll();
            }
        }
    }

    /**
     * Clearing the queue discards unprocessed frames. notifyAll wakes a waiting run so it sees the
     * flag and exits.
     */
    public void release() {
        isRunning.set(false);
        synchronized (datas) {
            datas.clear();
            datas.notifyAll();
        }
    }

    @Override
    public void run() {
        while (isRunning.get()) {
            VideoData vData = null;
            synchronized (datas) {
                int size = datas.size();
                // Logs when more than two frames are waiting, which means decoding is falling
                // behind arrivals.
                if (size > 2) {
                    GenseeLog.d(TAG, "datassize = " + size);
                }
                if (size > 0) {
                    vData = datas.remove(0);
                    datas.notifyAll();
                } else {
                    if (isRunning.get()) {
                        try {
                            // An interrupt is only printed, and the loop checks isRunning again.
                            datas.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
            // Decoding happens outside the queue lock, so producers are not blocked while a frame
            // is in the codec.
            if (vData != null) {
                decode(vData);
            }
        }

        // Codecs are released here, on the decoding thread after the loop, so none is freed while
        // a frame is being decoded.
        synchronized (decoderMap) {
            for (Map.Entry<Long, Decoder> entry : decoderMap.entrySet()) {
                Decoder decoder = entry.getValue();
                if (decoder != null) {
                    decoder.release();
                }
            }

            decoderMap.clear();
        }
    }

    private int colorFomat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

    private int decode(VideoData vData) {
        Decoder decoder = getDecoder(vData.getUserId());
        decoder.decode(vData);
        return 0;
    }

    /**
     * Lazily creates one Decoder per user id under decoderMap's lock, which is shared by caller
     * threads and run.
     */
    private Decoder getDecoder(long userId) {
        synchronized (decoderMap) {
            Decoder decoder = decoderMap.get(userId);
            if (decoder == null) {
                decoder = new Decoder();
                decoderMap.put(userId, decoder);
            }
            return decoder;
        }
    }

    /**
     * Owns one user's MediaCodec and tracks the frame size it was built for, plus the last header
     * bytes seen.
     */
    private class Decoder {
        private static final String TAG = "Decoder";
        private int mWidth;
        private int mHeight;
        private MediaCodec decoder;

        public MediaCodec createDecoder(int width, int height, Surface sur, int colorFormat) {
            MediaCodec decode = null;
            try {
                decode = MediaCodec.createDecoderByType(TYPE);
                // A zero size falls back to 320x240 for configuration, but mWidth/mHeight keep the
                // zero. Output handling then reads the real size from the codec's output format.
                MediaFormat format = MediaFormat.createVideoFormat(TYPE, width == 0 ? 320 : width, height == 0 ? 240 : height);
                decode.configure(format, sur, null, 0);
                decode.start();
                
                // Fields are updated only after start succeeds. On failure the partial codec is
                // released, null is returned and decoder keeps its previous value.
                decoder = decode;
                mWidth = width;
                mHeight = height;
            } catch (Exception e) {
                GenseeLog.w(TAG, "createDecoder " + e.toString() + decode);
                e.printStackTrace();
                if (decode != null) {
                    decode.release();
                    decode = null;
                }
            }
            return decode;
        }

        /**
         * True from codec creation until a header frame of type 7 or 8 arrives; frames seen in the
         * meantime are dropped.
         */
        private boolean bNeedAvc = false;
        final int SPSPPSLENGTH = 37;
        byte[] preSpsPPs = new byte[SPSPPSLENGTH];// sps pps内容
        byte[] newData = new byte[SPSPPSLENGTH];// 新sps pps内容

        /**
         * Compares the first SPSPPSLENGTH bytes with the stored header. When they differ it stores
         * the new bytes, so the next call compares against them; a first difference at index 10,
         * for example, logs i=10 and returns false.
         */
        boolean isEqalSpsPps(byte[] newData) {
            boolean isEqual = false;
            GenseeLog.i(TAG, "isEqalSpsPps preSpsPPs length=" + preSpsPPs.length + ",newData length=" + newData.length);
            if (newData != null && preSpsPPs != null && newData.length == preSpsPPs.length) {
                isEqual = true;
                for (int i = 0; i < SPSPPSLENGTH; i++) {
                    if (preSpsPPs[i] != newData[i]) {
                        isEqual = false;
                        GenseeLog.d(TAG, "i=" + i + ",preSpsPPs[i]=" + preSpsPPs[i] + ",newData[i]=" + newData[i]);
                        break;
                    }
                }
            }

            if (!isEqual) {
                System.arraycopy(newData, 0, preSpsPPs, 0, newData.length);
            }
            return isEqual;
        }

        public int decode(VideoData vData) {
            // Masking with 0x1f keeps the low five bits, so byte 0x67 gives 7 and 0x65 gives 5.
            int frameType = vData.data[4] & 0x1f;
            if (decoder == null) {
                createDecoder(vData.width, vData.height, surface, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                bNeedAvc = true;
            } else if (mWidth != vData.width || mHeight != vData.height) {
                int datalen = vData.data.length;
                // Frames shorter than SPSPPSLENGTH leave newData holding the previous frame's
                // prefix.
                if (datalen >= SPSPPSLENGTH) {
                    for (int i = 0; i < SPSPPSLENGTH; i++) {
                        newData[i] = vData.data[i];
                    }
                }
                if (!isEqalSpsPps(newData)) {
                    GenseeLog.i(TAG, " decode avc changed");
                    release();
                    createDecoder(vData.width, vData.height, surface, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    // The frame that triggered the rebuild is fed at once instead of waiting for
                    // another header frame.
                    bNeedAvc = false;
                }
            }

            if (bNeedAvc) {
                GenseeLog.d(TAG, "Decoder decode bNeedAvc frameType = " + frameType + " length = " + vData.data.length + " vData= " + vData.toString());
                if (frameType == AVC_HEADER_FLAG1 || frameType == AVC_HEADER_FLAG2) {
                    int datalen = vData.data.length;
                    // Stores the header that later size-change checks compare against.
                    if (datalen >= SPSPPSLENGTH) {
                        for (int i = 0; i < SPSPPSLENGTH; i++) {
                            preSpsPPs[i] = vData.data[i];
                        }
                    }
                    bNeedAvc = false;
                } else {
                    return 0;
                }
            }

            int decodeLength = 0;
            try {
                // Codec errors are logged, the frame is skipped and 0 is returned.
                decodeLength = decode(vData.data, 0, vData.length, vData.flag);
            } catch (Exception e) {
                GenseeLog.w(TAG, "decode " + e.toString() + decoder);
                e.printStackTrace();
            }

            return decodeLength;
        }

        int rec = 0;
        int intput = 0;
        int output = 0;

        @SuppressWarnings("deprecation")
        public int decode(byte[] yuvData, int offset, int dataSize, int flag) throws IllegalStateException {
            if (decoder == null)
                return 0;

            rec++;
            ByteBuffer dBuf = null;
            // A timeout of -1 blocks until the codec frees an input buffer, so a stalled codec
            // stalls the whole decoding thread.
            int inputBufferIndex = decoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                intput++;
                if (Build.VERSION.SDK_INT < 21) {
                    dBuf = decoder.getInputBuffers()[inputBufferIndex];
                } else {
                    dBuf = decoder.getInputBuffer(inputBufferIndex);
                }
                // Casting to Buffer calls Buffer.clear rather than the ByteBuffer override that
                // newer Java libraries add.
                if (dBuf != null) {
                    ((Buffer) dBuf).clear();
                    dBuf.put(yuvData, offset, dataSize);
                }
                // Every frame is queued with presentation time 0 and no flags.
                decoder.queueInputBuffer(inputBufferIndex, offset, dataSize, 0, 0);
            }

            int outIdx = -1;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // The 10 microsecond timeout drains only outputs that are already ready. Any negative
            // index, including format or buffer change notices, ends the loop until the next
            // input.
            outIdx = decoder.dequeueOutputBuffer(bufferInfo, 10);
            while (outIdx >= 0) {
                output++;
                // With a Surface, releaseOutputBuffer renders the frame, and the listener receives
                // only its size with null data.
                boolean doRender = (surface != null);
                int dataLength;
                int width = mWidth;
                int height = mHeight;
                if (width == 0 || height == 0) {
                    MediaFormat format = decoder.getOutputFormat();
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                }
                if (!doRender) {
                    ByteBuffer buf;
                    if (Build.VERSION.SDK_INT < 21) {
                        buf = decoder.getOutputBuffers()[outIdx];
                    } else {
                        buf = decoder.getOutputBuffer(outIdx);
                    }
                    byte[] result = null;
                    // I420-sized output: for 640x480 that is 307200 luma bytes plus 76800 for each
                    // chroma plane, 460800 in all.
                    dataLength = width * height * 3 / 2;
                    if (buf != null) {
                        try {
                            result = new byte[dataLength];
                            if (colorFomat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                                // 交错的 UV 拆分为平面排列
                                int ySize = width * height;
                                // After Y, the interleaved chroma pairs are split: the first byte
                                // of each pair goes to ySize+i and the second to ySize*5/4+i. For
                                // 640x480 that is 307200+i and 384000+i, for i below 76800.
                                buf.get(result, 0, ySize);
                                for (int i = 0; i < ySize / 4; i++) {
                                    buf.get(result, ySize + i, 1);
                                    buf.get(result, ySize * 5 / 4 + i, 1);
                                }
                            } else if (colorFomat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                                // 交换 U、V 平面
                                int ySize = width * height;
                                // The first chroma plane in the buffer is written to the later
                                // plane slot and the second to the earlier one, swapping their
                                // order.
                                buf.get(result, 0, ySize);
                                buf.get(result, ySize * 5 / 4, ySize / 4);
                                buf.get(result, ySize, ySize / 4);
                            } else {
                                // Copies the buffer unchanged. If any branch reads more bytes than
                                // the buffer holds, it throws; the error is logged and the
                                // listener is skipped for that frame.
                                buf.get(result, 0, dataLength);
                            }

                            if (listener != null) {
                                listener.onDecodeData(result, width, height);
                            }
                        } catch (Exception e) {
                            GenseeLog.w(TAG, "decode  size = " + dataLength + " bufferInfo = " + bufferInfo.flags + " pos = " + buf.position());
                        }
                    } else {
                        GenseeLog.w(TAG, "decode  outputBuffer is null");
                    }
                } else {
                    if (listener != null) {
                        byte[] result = null;
                        listener.onDecodeData(result, width, height);
                    }
                }

                // Each output buffer goes back to the codec whether or not it is rendered;
                // otherwise the codec stops producing output.
                decoder.releaseOutputBuffer(outIdx, doRender);
                outIdx = decoder.dequeueOutputBuffer(bufferInfo, 10);
            }

            return 0;
        }

        /**
         * Called on the decoding thread for every output frame.
         */
        OnVideoDecodeListener listener;

        /**
         * A failure in stop is ignored so release still runs. decoder is set to null so the next
         * decode builds a new codec.
         */
        public void release() {
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                decoder.release();
                decoder = null;
            }
        }

        public void setOnVideoDecodeListener(OnVideoDecodeListener videoDecodeListener) {
            this.listener = videoDecodeListener;
        }
    }

}
