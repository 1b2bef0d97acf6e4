/*
 * Runs H.264 encoding through Android MediaCodec on a dedicated worker thread. Callers never touch
 * the codec directly. encodeFrame, update, setBitRate, setFps and forceKeyFrame wrap a command in
 * a VideoData and push it onto a small locked queue, and run pops those commands one at a time and
 * applies them. As a result, codec creation, reconfiguration and encoding all happen on the
 * worker. Raw frames are converted to the codec's colour layout and queued with a computed
 * timestamp, and each encoded buffer that is drained is passed to onEncode; release stops the
 * loop, after which run releases the codec.
 */
package com.gensee.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.gensee.utils.GenseeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ViEncoder extends Thread {
    private static final String TAG = "ViEncoder";

    /**
     * Guards datas and is the monitor the worker waits on when the queue is empty; addTask and
     * release notify it.
     */
    private Object lock = new Object();
    /**
     * True while the worker loop should keep going: set at the start of run, cleared by release,
     * and also set to false when a create command fails to build a codec.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Pending commands, consumed from index 0 by run; ordinary tasks are capped at three entries
     * while key-frame requests go to the front regardless.
     */
    private List<VideoData> datas = new ArrayList<VideoData>();

    private static final String TYPE = "video/avc";

    private MediaCodec encoder;

    private int mFps = 25;
    private int mBitRate;

    /**
     * Wait per dequeueOutputBuffer call in encode, in microseconds as MediaCodec expects.
     */
    private static final int TIMEOUT_USEC = 12000; // 12ms

    private int width, height;
    /**
     * Static, so the colour format chosen by the first successful probe in init is reused by every
     * later instance, including the throwaway one in isEnable; zero means not yet probed.
     */
    private static int colorFmt;
    private ColorFormatConversion mFmtConversion;
    /**
     * Count of frames queued into the current codec; it drives the presentation timestamp and is
     * reset to zero whenever the codec is released.
     */
    private long frameIndex = 0;

    private byte[] i420bytes;

    private FileOutputStream stream = null;
    private FileOutputStream streamYuv1 = null;
    private FileOutputStream streamYuv2 = null;

    public ViEncoder() {
        super(TAG);
    }

    /**
     * Pushes command 4 to the head of the queue so the sync frame is requested before any frames
     * already waiting; it is not subject to the three-entry cap.
     */
    public void forceKeyFrame() {
        GenseeLog.d(TAG, "forceKeyFrame width = " + width + " height = " + height);
        // command 4: force key frame
        VideoData temp = new VideoData(4);
        temp.width = width;
        temp.height = height;
        temp.bitRate = mBitRate;
        temp.fps = mFps;
        addTask(temp, true);
    }

    public void encodeFrame(byte[] buffer, int width, int height, int type, int timeStamp) {
        // width and height change only when init runs on the worker, so until then every frame of
        // a new size queues another command 1; once the size matches, init's early return makes
        // the extras cheap.
        if (width != this.width || height != this.height) {
            GenseeLog.d("ViEncoder encodeFrame width = " + width + " heigth = " + height + " buflength = " + buffer.length);
            update(width, height);
        }

        // Frames are dropped while the worker is not running, but the size-change command above is
        // queued regardless.
        if (isRunning.get()) {
            // command 3: encode frame
            VideoData temp = new VideoData(buffer, width, height, 0L, buffer.length,
                    3, type);
            addTask(temp, false);
        }
    }

    public void update(int width, int height) {
        // command 1: (re)create encoder
        VideoData temp = new VideoData(1);
        temp.width = width;
        temp.height = height;
        temp.bitRate = mBitRate;
        temp.fps = mFps;
        addTask(temp, false);
    }

    public void setBitRate(int bitRate) {
        // Zero, negative or unchanged values are ignored.
        if (bitRate > 0 && mBitRate != bitRate) {
            // While running, the change goes through the queue and mBitRate is updated on the
            // worker thread. Otherwise it is only stored for the next init.
            if (isRunning.get()) {
                VideoData temp = new VideoData(1);
                temp.width = width;
                temp.height = height;
                temp.bitRate = bitRate;
                temp.fps = mFps;
                addTask(temp, false);
            } else {
                mBitRate = bitRate;
            }
        }
    }

    public void setFps(int fps) {
        // Same flow as setBitRate: ignored unless positive and different, and while running the
        // new rate travels in a command 1 and mFps is written by init on the worker.
        if (fps > 0 && mFps != fps) {
            if (isRunning.get()) {
                VideoData temp = new VideoData(1);
                temp.width = width;
                temp.height = height;
                temp.fps = fps;
                temp.bitRate = mBitRate;
                addTask(temp, false);
            } else {
                mFps = fps;
            }
        }
    }

    /**
     * Exceptions from closing the file streams are caught so isRunning is still cleared; notifyAll
     * then wakes a worker blocked in lock.wait so it sees the flag, leaves the loop and releases
     * the codec.
     */
    public void release() {
        try {
            close();
            close1();
            close2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRunning.set(false);

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void addTask(VideoData task, boolean top) {
        synchronized (lock) {
            int count = datas.size();
            // top inserts at index 0 whatever the length; otherwise a task is appended only when
            // fewer than three are waiting and is silently dropped when the queue is full, so at
            // most three ordinary tasks are ever pending.
            if (top) {
                datas.add(0, task);
            } else {
                if (count < 3) {
                    datas.add(task);
                }
            }

            lock.notifyAll();
        }
    }

    /**
     * Probes support by building and immediately releasing an encoder at 25 fps and the size's
     * default bit rate; as a side effect the static colorFmt is fixed by the probe.
     */
    public static boolean isEnable(int width, int height) {
        ViEncoder encoder = new ViEncoder();
        boolean result = encoder.init(width, height, 25, getBitRate(width, height));
        encoder.releaseEncoder();
        return result;
    }

    public boolean init(int width, int height, int fps, int bitRate) {
        // Returns at once when nothing changed and a codec exists, so repeated create commands
        // with identical parameters do not restart the codec.
        if (this.width == width && this.height == height && this.mFps == fps && this.mBitRate == bitRate
                && encoder != null) {
            return true;
        }
        mFps = fps;
        mBitRate = bitRate;
        this.width = width;
        this.height = height;

        // With a known format the old codec is released first and replaced; the field ends up null
        // if creation fails.
        if (colorFmt != 0) {
            releaseEncoder();
            encoder = createEncoder(width, height, colorFmt, mFps, mBitRate);
        } else {
            // First use: try semi-planar, then fall back to planar, and remember whichever
            // succeeds in colorFmt; if both fail, encoder stays unset and init returns false.
            MediaCodec temp = null;
            temp = createEncoder(width, height, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, mFps, mBitRate);
            if (temp == null) {
                MediaCodec second = null;
                second = createEncoder(width, height, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, mFps, mBitRate);
                if (second != null) {
                    colorFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                    encoder = second;
                }
            } else {
                colorFmt = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                encoder = temp;
            }

        }

        // Chooses the converter for colorFmt; run uses it to turn each incoming frame into the
        // layout the codec was configured with.
        mFmtConversion = ColorFormatConversion.createForColorFormat(colorFmt);
        GenseeLog.d("ViEncoder init width = " + width + " heigth = " + height
                + " encoder = " + encoder
                + " colorFmt = " + colorFmt
                + " fps = " + mFps + " bitRate = " + mBitRate);

        // Success is judged only by whether a codec exists.
        return encoder != null;
    }

    private static MediaCodec createEncoder(int width, int height, int colorFmt, int fps, int bitRate) {
        MediaCodec encoder = null;
        try {
            int iFrameInterv = MediaConfiger.getConfiger().getIframeInterval();
            // A configured interval of 0 is treated as unset and becomes 5, which
            // KEY_I_FRAME_INTERVAL reads as seconds between sync frames.
            if (iFrameInterv == 0) {
                iFrameInterv = 5;
            }

            GenseeLog.d(TAG, "createEncoder frameRate = " + fps + " bitRate = " + bitRate + " iframeInterval = " + iFrameInterv);

            MediaFormat format = MediaFormat.createVideoFormat(TYPE, width, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFmt);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterv);

            encoder = MediaCodec.createEncoderByType(TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

        } catch (Throwable e) {
            // Any failure, exception or error, releases a codec that was already created and
            // returns null, which init treats as an unsupported format.
            if (null != encoder) {
                encoder.release();
            }
            e.printStackTrace();
            GenseeLog.w(TAG, "createEncoder fail by " + e.getMessage());
            return null;
        }
        return encoder;
    }

    /**
     * Default bit rate in bits per second: the size is matched to the nearest of seven standard
     * resolutions, and that resolution's base rate r becomes (r * 3 - 50) * 1000.
     */
    public static int getBitRate(int width, int height) {
        final int max = 3;
        // normalize to landscape: width is the longer side
        if (width < height) {
            int swap = height;
            height = width;
            width = swap;
        }

        final int WIDTH_320 = 320;
        final int HEIGHT_240 = 240;

        final int WIDTH_352 = 352;
        final int HEIGHT_288 = 288;

        final int WIDTH_640 = 640;
        final int HEIGHT_480 = 480;

        final int WIDTH_720 = 720;
        final int HEIGHT_576 = 576;

        final int WIDTH_960 = 960;
        final int HEIGHT_540 = 540;

        final int WIDTH_1280 = 1280;
        final int HEIGHT_720 = 720;

        final int WIDTH_1920 = 1920;
        final int HEIGHT_1080 = 1080;

        // pick the base rate of the nearest standard resolution
        int result = 150;
        // Distances are squared, and only a strictly smaller one replaces the best so far, so ties
        // go to the earlier, smaller standard. Example 640x480: 320x240 gives 160000, 352x288
        // gives 119808 (rate 200), 640x480 gives 0 (rate 250), nothing later beats 0, so the
        // result is (250 * 3 - 50) * 1000 = 700000.
        int min = distance(width, height, WIDTH_320, HEIGHT_240);
        int temp = distance(width, height, WIDTH_352, HEIGHT_288);
        if (min > temp){
            min = temp;
            result = 200;
        }

        temp = distance(width, height, WIDTH_640, HEIGHT_480);
        if(min > temp){
            min = temp;
            result = 250;
        }

        temp = distance(width, height, WIDTH_720, HEIGHT_576);
        if(min > temp){
            min = temp;
            result = 260;
        }

        temp = distance(width, height, WIDTH_960, HEIGHT_540);
        if(min > temp){
            min = temp;
            result = 270;
        }

        temp = distance(width, height, WIDTH_1280, HEIGHT_720);
        if(min > temp){
            min = temp;
            result = 280;
        }

        temp = distance(width, height, WIDTH_1920, HEIGHT_1080);
        // The last check sets only result because min is not read afterwards; 1920x1080 itself
        // yields (350 * 3 - 50) * 1000 = 1000000, the cap used in run.
        if(min > temp){
            result = 350;
        }

        result = result * max - 50;
        result = result * 1000;

        GenseeLog.d(TAG, "getBitRate = "+result + " width = " + width + " height = " + height);

        return result;
    }

    @Override
    public void run() {
        // Marks the loop live before the first wait; a release after this point ends it.
        isRunning.set(true);
        while (isRunning.get()) {
            VideoData task = null;
            // Only queue access is locked; the task runs outside the lock so callers can keep
            // enqueuing while a frame encodes.
            synchronized (lock) {
                int count = datas.size();
                if (count > 0) {
                    task = datas.remove(0);
                } else {
                    if (isRunning.get()) {
                        try {
                            // After waking, task is still null, so the loop just re-checks
                            // isRunning and the queue.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }

            if (task != null) {
                switch (task.cmd) {
                    case 4: // force key frame
                        forceKey();
                        break;
                    case 1: // create encoder
                        // A command with no size falls back to the current one; if that is still
                        // unknown, only fps and bit rate are stored for a later create.
                        if (task.width <= 0 || task.height <= 0) {
                            task.width = width;
                            task.height = height;
                        }
                        if (task.width > 0 && task.height > 0) {
                            GenseeLog.d("ViEncoder run VideoData.CMD_ENCODER_CREATE threadid = " + Thread.currentThread().getId());
                            int fps = task.fps;
                            if (fps <= 0) {
                                fps = mFps;
                            }

                            // Bit rate is clamped to 150000..1000000 bps, the upper bound being
                            // getBitRate(1920, 1080); when neither the task nor mBitRate carries
                            // one it is derived from the frame size, e.g. 640x480 gives 700000.
                            int bitRate = task.bitRate <= 0 ? mBitRate : task.bitRate;
                            if (bitRate > 0) {
                                if (bitRate < 150 * 1000) {
                                    bitRate = 150 * 1000;
                                }

                                int maxBitRate = getBitRate(1920, 1080);
                                if (bitRate > maxBitRate) {
                                    bitRate = maxBitRate;
                                }
                            } else {
                                bitRate = getBitRate(task.width, task.height);
                            }
                            // A failed create stops the worker, so no further commands are
                            // processed and run releases the codec on exit.
                            isRunning.set(init(task.width, task.height, fps, bitRate));
                        } else {
                            if (task.bitRate > 0) {
                                mBitRate = task.bitRate;
                            }
                            if (task.fps > 0) {
                                mFps = task.fps;
                            }
                        }
                        break;
                    case 2: // release encoder
                        releaseEncoder();
                        break;
                    case 3: // encode frame
                        // Frames whose size differs from the configured codec are dropped.
                        if (task.width == width && task.height == height) {
                            try {
                                byte[] data = mFmtConversion.convert(task.data, width, height);
                                // The converted buffer is sent as YUV 4:2:0 at 1.5 bytes per
                                // pixel: 640x480 sends 460800 bytes.
                                encode(data, 0, width * height * 3 / 2, task.flag);
                            } catch (Exception e) {
                                GenseeLog.w("ViEncoder encode exception");
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Reached after release clears isRunning or a create fails; the codec is released on this
        // thread.
        releaseEncoder();
    }

    private void releaseEncoder() {
        try {
            if (encoder != null) {
                // release runs in finally so the codec is freed even if stop throws.
                try {
                    encoder.stop();
                } finally {
                    encoder.release();
                }
            }
        } catch (Exception e) {
            GenseeLog.w("ViEncoder releaseEncoder exception");
            e.printStackTrace();
        }
        // Resetting frameIndex restarts timestamps for the next codec; encode sees null and
        // returns until init builds a new one.
        frameIndex = 0;
        encoder = null;
    }

    /**
     * Receives each encoded buffer with its MediaCodec flags and the current size; the body is
     * empty here, so output is used only where a subclass overrides it.
     */
    public void onEncode(byte[] data, int offset, int count, int type, int width, int height) {
    }

    private long computePresentationTime(long frameIndex) {
        // Microsecond timestamps step by 1000000 / 15 per frame from an offset of 132: frame 2
        // gives 132 + 133333 = 133465.
        return 132 + frameIndex * 1000000 / 15;
    }

    public void encode(byte[] data, final int offset, final int count, int type) throws IllegalStateException {
        MediaCodec encoder = this.encoder;
        if (null == encoder) {
            GenseeLog.w(TAG, "encode codec = null");
            return;
        }
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();

        // A timeout of -1 blocks until the codec frees an input buffer, so a stalled codec stalls
        // the worker.
        int inputBufferIndex = encoder.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(data, offset, count);
            // type is passed as the input buffer flags, and frameIndex advances only when a frame
            // was actually queued.
            encoder.queueInputBuffer(inputBufferIndex, 0, count, computePresentationTime(frameIndex), type);
            frameIndex += 1;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Drains every output ready within 12 ms per wait; any negative index, such as try-again
        // or a format or buffer change notice, ends the loop, and leftover output is picked up on
        // the next call.
        int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

        while (outputBufferIndex >= 0) {

            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            // Each encoded buffer is copied into a fresh array before the codec buffer is handed
            // back with releaseOutputBuffer.
            byte[] outData = new byte[bufferInfo.size];
            outputBuffer.get(outData);
            onEncode(outData, 0, bufferInfo.size, bufferInfo.flags, width, height);
            encoder.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        }
    }

    private void initFile() throws IOException {
        File file = new File("/sdcard/android-h264.h264");
        if (!file.exists()) {
            file.createNewFile();
        }
        stream = new FileOutputStream(file);
    }

    private void close() throws IOException {
        if (stream != null) {
            stream.flush();
            stream.close();
        }
    }

    private void initFile1() throws IOException {
        File file = new File("/sdcard/android-yuv1.yuv");
        if (!file.exists()) {
            file.createNewFile();
        }
        streamYuv1 = new FileOutputStream(file);
    }

    private void close1() throws IOException {
        if (streamYuv1 != null) {
            streamYuv1.flush();
            streamYuv1.close();
        }
    }

    private void initFile2() throws IOException {
        File file = new File("/sdcard/android-yuv2.yuv");
        if (!file.exists()) {
            file.createNewFile();
        }
        streamYuv2 = new FileOutputStream(file);
    }

    private void close2() throws IOException {
        if (streamYuv2 != null) {
            streamYuv2.flush();
            streamYuv2.close();
        }
    }


    private void forceKey() {
        // Requests a sync frame on the running codec; below API 19 (KitKat) or with no codec the
        // request is silently skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && encoder != null) {
            try {
                Bundle param = new Bundle();
                param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1);
                GenseeLog.d(TAG, "forceKey PARAMETER_KEY_REQUEST_SYNC_FRAME");
                encoder.setParameters(param);
            } catch (Exception e) {
                GenseeLog.w(TAG, "forceKey is exception :" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Squared Euclidean distance; the square root is omitted since the result is only compared.
     */
    private static int distance(int width, int height, int w, int h){
        int widthDifference = width - w;
        int heightDifference = height - h;
        return widthDifference * widthDifference + heightDifference * heightDifference;
    }
}
