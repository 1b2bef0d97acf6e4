/*
 * Takes camera YUV frames from the renderer's data callback, runs them through a GPU filter chain
 * on an offscreen pixel buffer on a dedicated worker thread, and hands each result to a listener
 * as a YV12 byte array. ontDataPrepare is the producer: it wraps each frame and queues it, and the
 * queue holds one entry, so the worker sees the newest frame. run is the consumer: it waits on a
 * shared lock, rebuilds the renderer framebuffer and EGL surface when frame size, rotation or
 * mirroring change, reads back RGBA pixels and converts them with VideoCoreLibrary.
 * startSendThread starts the worker, and releaseSendThread stops it by clearing the flag, nulling
 * the queue and waking the waiter.
 */
package com.gensee.beauty;

import android.graphics.Bitmap;

import com.gensee.beauty.filter.FilterSetting;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.convert.VideoCoreLibrary;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.VideoParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class GPUFilterDataRead implements GPUImageRenderer.OnDataPrepareListener, Runnable {
    private static final String TAG = "GPUFilterDataRead";

    /**
     * Lock shared by producer, worker and release; it guards dataList, bSendFlag and sendThread,
     * and its notifyAll wakes the waiting worker.
     */
    private Object object = new Object();
    private boolean bSendFlag = true;
    private Thread sendThread;

    /**
     * Capacity enforced by hand in ontDataPrepare: with 1, a new frame replaces any frame the
     * worker has not taken yet.
     */
    private final int MAX_QUEUE_SIZE = 1;
    private LinkedBlockingQueue<FileterYuvData> dataList = new LinkedBlockingQueue<>();

    private GPUImageRenderer.ScaleType mScaleType = GPUImageRenderer.ScaleType.CENTER_CROP;
    private GPUImageRenderer mGpuImageRenderer;
    private FilterSetting mFilterSetting;
    private PixelBuffer pixelBuffer;

    /**
     * Direct buffers reused across frames for the YV12 output and the conversion scratch space;
     * reallocated only when the needed size changes.
     */
    private ByteBuffer dstBuffer;
    private ByteBuffer tempBuffer;

    private FileOutputStream streamYuv2 = null;

    /**
     * Output size last applied to the pixel buffer and logo overlay; it stays 0 until the first
     * frame is configured, which makes setVideoDataPng defer overlay placement to run.
     */
    private int realWidth;
    private int realHeigth;

    private OnPrepareDataSendListener mOnPrepareDataSendListener;

    public void setOnPrepareDataSendListener(OnPrepareDataSendListener listener) {
        this.mOnPrepareDataSendListener = listener;
    }

    public interface OnPrepareDataSendListener {
        void onSendData(byte[] data, int width, int height);
    }

    public GPUFilterDataRead() {
        mFilterSetting = new FilterSetting();
        mGpuImageRenderer = new GPUImageRenderer(mFilterSetting.getFilter());
        mFilterSetting.setRenderer(mGpuImageRenderer);
    }

    private VideoParam videoParam;

    public void setVideoDataPng(Bitmap png) {
        mFilterSetting.setVideoDataPng(png);
        // Placement depends on the output size, so it is resolved now only once a frame has set
        // it; otherwise run resolves it on the first frame, when realWidth moves from 0.
        if (realWidth > 0 && realHeigth > 0) {
            mFilterSetting.resolveVideoDataPng(realWidth, realHeigth);
        }
    }

    public void setVideoDataPng(Bitmap png, int marginTop, int marginRight) {
        mFilterSetting.setVideoDataPng(png, marginTop, marginRight);
        if (realWidth > 0 && realHeigth > 0) {
            mFilterSetting.resolveVideoDataPng(realWidth, realHeigth);
        }
    }

    @Override
    public void ontDataPrepare(byte[] data, int width, int height, Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        FileterYuvData yuvData;
        yuvData = new FileterYuvData(data, width, height, rotation, flipHorizontal, flipVertical);
        synchronized (object) {
            // dataList is null after releaseSendThread, so frames arriving then are discarded.
            if (dataList != null) {
                // Drops the older frame so the queue never grows past MAX_QUEUE_SIZE.
                if (dataList.size() >= MAX_QUEUE_SIZE) {
                    dataList.remove();
                }
                dataList.add(yuvData);
                object.notifyAll();
            }
        }
    }

    /**
     * 美颜开关
     */
    public void switchBeauty(boolean bOpen) {
        if (mGpuImageRenderer != null) {
            mFilterSetting.switchBeauty(bOpen);
        }
    }

    public void setVideoParam(VideoParam videoParam) {
        this.videoParam = videoParam;
    }

    public void startSendThread() {
        // Only one worker may exist; a second call before releaseSendThread is ignored.
        if (sendThread != null) {
            GenseeLog.w(TAG, "startSendThread have thread is running");
            return;
        }
        if (dataList == null) {
            dataList = new LinkedBlockingQueue<FileterYuvData>();
        }
        dataList.clear();

        // Width -1 matches no real frame, so run reconfigures the renderer on the first frame
        // after a start.
        width = -1;
        height = -1;
        rotation = Rotation.NORMAL;
        flipHorizontal = false;
        flipVertical = false;
        bSendFlag = true;
        if (sendThread == null) {
            sendThread = new Thread(this, TAG);
            sendThread.start();
        }
    }

    public void releaseSendThread() {
        if (sendThread != null) {
            synchronized (object) {
                // Done under the lock so the worker's wait condition sees it; nulling sendThread
                // also makes an old worker exit even if a new thread has since been started.
                bSendFlag = false;
                if (dataList != null) {
                    dataList.clear();
                    dataList = null;
                }
                sendThread = null;
                object.notifyAll();
            }
        }

        yv12 = null;
        dstBuffer = null;
        tempBuffer = null;

        // Recycles the overlay bitmap held by FilterSetting.
        if (mFilterSetting != null) {
            mFilterSetting.release();
        }

    }

    /**
     * Geometry the renderer was last configured for; run compares each frame with these fields to
     * decide whether to rebuild.
     */
    private int width;
    private int height;
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private int orientation;

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
        }
    }

    @Override
    public void run() {
        while (bSendFlag) {
            FileterYuvData data = null;
            synchronized (object) {
                // Waits while the queue is empty and this thread is still the active worker; the
                // condition is re-checked after every wakeup, and an interrupt only causes another
                // check.
                while (bSendFlag && sendThread == Thread.currentThread() && dataList != null && dataList.peek() == null) {
                    try {
                        object.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Leaves the loop on release: flag cleared, thread replaced, or queue nulled.
                if (!bSendFlag || sendThread != Thread.currentThread() || dataList == null) {
                    break;
                }
                data = dataList.remove();
            }

            // A change in size, rotation or mirroring invalidates the camera framebuffer and
            // output surface, so they are rebuilt before drawing.
            if (width != data.getWidth() || height != data.getHeight() || rotation != data.getRotation()
                    || flipHorizontal != data.isFlipHorizontal() || flipVertical != data.isFlipVertical()) {

                if (mGpuImageRenderer != null) {
                    mGpuImageRenderer.destroyCameraFrameBuffer();
                }

                width = data.getWidth();
                height = data.getHeight();
                rotation = data.getRotation();
                flipHorizontal = data.isFlipHorizontal();
                flipVertical = data.isFlipVertical();


                // Output size comes from videoParam, 320x240 when none is set; it is independent
                // of the input frame size, which the renderer maps with mScaleType.
                int desWidth = videoParam != null ? videoParam.width : 320;
                int desHeight = videoParam != null ? videoParam.height : 240;

                // Re-places the overlay only when the output size changes, e.g. on the first frame
                // from 0x0 to 320x240.
                if (realWidth != desWidth || realHeigth != desHeight) {
                    mFilterSetting.resolveVideoDataPng(desWidth, desHeight);
                }
                realWidth = desWidth;
                realHeigth = desHeight;

                mGpuImageRenderer.setScaleType(mScaleType);
                mGpuImageRenderer.setRotation(rotation, flipHorizontal, flipVertical);
                mGpuImageRenderer.setImageWH(width, height);

                // The first configuration creates the offscreen pixel buffer; later ones recreate
                // its EGL surface at the new output size.
                if (pixelBuffer == null) {
                    pixelBuffer = new PixelBuffer(desWidth, desHeight);
                    pixelBuffer.setRenderer(mGpuImageRenderer);
                } else {
                    pixelBuffer.releaseEglSurface();
                    pixelBuffer.updateElgSurface(desWidth, desHeight);
                }
                mGpuImageRenderer.initCameraFrameBuffer(width, height);
                mGpuImageRenderer.setFlipHorizontalAndVertical(flipHorizontal, flipVertical);
                mGpuImageRenderer.onInputSizeChanged(width, height);
            }
            // getBitmap returns the rendered RGBA pixels; when it returns null nothing is sent for
            // this frame.
            mGpuImageRenderer.setYuvData(data.getYuvData());
            ByteBuffer dataRgba = pixelBuffer.getBitmap();

            if (dataRgba != null) {
                // YV12 holds a full-size luma plane plus two quarter-size chroma planes: for
                // 320x240 that is 76800 + 2 * 19200 = 115200 bytes.
                int size = realWidth * realHeigth * 3 / 2;
                if ((dstBuffer == null) || (dstBuffer.remaining() != size)) {
                    dstBuffer = ByteBuffer.allocateDirect(size);
                }
                if (tempBuffer == null || tempBuffer.remaining() != dataRgba.remaining()) {
                    tempBuffer = ByteBuffer.allocateDirect(dataRgba.remaining());
                }

                VideoCoreLibrary.RGBAtoYV12(dataRgba, dstBuffer, tempBuffer, realWidth, realHeigth);

                // Copies from position 0 into yv12, which is reused while its length matches, so
                // the listener gets the same array on consecutive frames and its contents change
                // with the next frame.
                if ((dstBuffer != null) && (dstBuffer.remaining() > 0)) {
                    if (yv12 == null || yv12.length != size) {
                        yv12 = new byte[size];
                    }
                    dstBuffer.position(0);
                    dstBuffer.get(yv12);
                }

                if (mOnPrepareDataSendListener != null) {
                    mOnPrepareDataSendListener.onSendData(yv12, realWidth, realHeigth);
                }
            }
        }

        // The pixel buffer is destroyed here, on the worker thread that used it, once the loop
        // exits.
        if (pixelBuffer != null) {
            pixelBuffer.destroy();
        }

    }

    /**
     * YV12 bytes of the last frame handed to the listener.
     */
    byte[] yv12;

    /**
     * Carries one incoming frame with its rotation and mirroring from ontDataPrepare to run; the
     * byte array is stored as given, not copied.
     */
    private class FileterYuvData {
        private byte[] yuvData;
        private int width;
        private int height;
        private Rotation rotation;
        private boolean flipVertical;
        private boolean flipHorizontal;

        public FileterYuvData(byte[] yuvData, int width, int height, Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
            this.yuvData = yuvData;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.flipVertical = flipVertical;
            this.flipHorizontal = flipHorizontal;
        }

        public byte[] getYuvData() {
            return yuvData;
        }

        public void setYuvData(byte[] yuvData) {
            this.yuvData = yuvData;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public Rotation getRotation() {
            return rotation;
        }

        public void setRotation(Rotation rotation) {
            this.rotation = rotation;
        }

        public boolean isFlipVertical() {
            return flipVertical;
        }

        public void setFlipVertical(boolean flipVertical) {
            this.flipVertical = flipVertical;
        }

        public boolean isFlipHorizontal() {
            return flipHorizontal;
        }

        public void setFlipHorizontal(boolean flipHorizontal) {
            this.flipHorizontal = flipHorizontal;
        }

        @Override
        public String toString() {
            // Includes every byte of the frame, so the string is as long as the frame data.
            return "FileterYuvData [yuvData=" + Arrays.toString(yuvData) + ", width=" + width + ", height=" + height + ", rotation=" + rotation + ", flipVertical=" + flipVertical + ", flipHorizontal=" + flipHorizontal + "]";
        }
    }

    /**
     * Opens a stream on a fixed external-storage path, creating the file first if it is absent,
     * and keeps it in streamYuv2.
     */
    private void initFile2() throws IOException {
        File fileYUV2 = new File("/sdcard/android-yuv2.yuv");
        if (!fileYUV2.exists()) {
            fileYUV2.createNewFile();
        }
        streamYuv2 = new FileOutputStream(fileYUV2);
    }
}
