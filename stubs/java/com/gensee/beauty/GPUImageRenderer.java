// Stand-in for the beauty engine's renderer (the vendor GL filter engine is not served). It draws
// in software: camera frames are turned, flipped, scaled and filtered on the CPU.
package com.gensee.beauty;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;
import com.gensee.beauty.filter.utils.Rotation;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the latest camera frame (planar YV12: Y, then V, then U) with its turn and flips, and
 * renders it through the filter into ARGB pixels of any output size.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    public interface OnDataNotifyListener {
        void onNotifyData();
    }

    public interface OnDataPrepareListener {
        void ontDataPrepare(byte[] data, int width, int height, Rotation rotation, boolean flipHorizontal, boolean flipVertical);
    }

    private GPUImageFilter mFilter;
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private OnDataNotifyListener mOnDataNotifyListener;
    private OnDataPrepareListener mOnDataPrepareListener;
    private SurfaceTexture mSurfaceTexture;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;

    private Rotation mRotation = Rotation.NORMAL;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;

    private byte[] mYuvData;
    private int mImageWidth;
    private int mImageHeight;
    private int mOutputWidth;
    private int mOutputHeight;
    /** Working pixels of the last render, kept while the output size stays. */
    private int[] mFrameBuffer;

    public GPUImageRenderer(GPUImageFilter filter) {
        mFilter = filter;
    }

    /**
     * The new filter takes over at the next render.
     */
    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                mFilter = filter;
            }
        });
    }

    public void setOnDataNotifyListener(OnDataNotifyListener l) {
        mOnDataNotifyListener = l;
    }

    public void setOnDataPrepareListener(OnDataPrepareListener l) {
        mOnDataPrepareListener = l;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * The turn of the camera's frames; it goes along with every frame handed to the prepare
     * listener.
     */
    public synchronized void setRotationCamera(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        setRotation(rotation, flipHorizontal, flipVertical);
    }

    public synchronized void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mRotation = rotation == null ? Rotation.NORMAL : rotation;
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
    }

    public synchronized void setFlipHorizontalAndVertical(boolean flipHorizontal, boolean flipVertical) {
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public synchronized void setImageWH(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public synchronized void onInputSizeChanged(int width, int height) {
        setImageWH(width, height);
    }

    public synchronized void initCameraFrameBuffer(int width, int height) {
        setImageWH(width, height);
        mFrameBuffer = null;
    }

    public synchronized void destroyCameraFrameBuffer() {
        mFrameBuffer = null;
    }

    public synchronized void setYuvData(byte[] data) {
        mYuvData = data;
    }

    /**
     * A new camera frame: it is kept for the preview, handed with its turn to the prepare listener
     * and then announced to the notify listener.
     */
    public void notifyData(byte[] data, int width, int height) {
        Rotation rotation;
        boolean flipH;
        boolean flipV;
        synchronized (this) {
            mYuvData = data;
            mImageWidth = width;
            mImageHeight = height;
            rotation = mRotation;
            flipH = mFlipHorizontal;
            flipV = mFlipVertical;
        }
        if (mOnDataPrepareListener != null) {
            mOnDataPrepareListener.ontDataPrepare(data, width, height, rotation, flipH, flipV);
        }
        if (mOnDataNotifyListener != null) {
            mOnDataNotifyListener.onNotifyData();
        }
    }

    public void clearRunOnDraw() {
        synchronized (mRunOnDraw) {
            mRunOnDraw.clear();
        }
    }

    public synchronized void destroy() {
        clearRunOnDraw();
        mYuvData = null;
        mFrameBuffer = null;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    private void runPendingOnDraw() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    /**
     * Renders the current frame into width x height ARGB pixels, or returns null when there is no
     * frame yet. The returned array is reused by the next call of the same size.
     */
    public synchronized int[] renderFrame(int width, int height) {
        runPendingOnDraw();
        byte[] yuv = mYuvData;
        int w = mImageWidth;
        int h = mImageHeight;
        if (yuv == null || w <= 0 || h <= 0 || width <= 0 || height <= 0 || yuv.length < w * h * 3 / 2) {
            return null;
        }
        if (mFrameBuffer == null || mFrameBuffer.length != width * height) {
            mFrameBuffer = new int[width * height];
        }
        int[] out = mFrameBuffer;
        boolean turned = mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270;
        int rw = turned ? h : w;
        int rh = turned ? w : h;
        float sx = (float) width / rw;
        float sy = (float) height / rh;
        float s = mScaleType == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        float offX = (width - rw * s) / 2;
        float offY = (height - rh * s) / 2;
        int ySize = w * h;
        int cw = w / 2;
        int vBase = ySize;
        int uBase = ySize + ySize / 4;
        for (int oy = 0; oy < height; oy++) {
            int ry = (int) ((oy + 0.5f - offY) / s);
            for (int ox = 0; ox < width; ox++) {
                int rx = (int) ((ox + 0.5f - offX) / s);
                if (rx < 0 || ry < 0 || rx >= rw || ry >= rh) {
                    out[oy * width + ox] = 0xff000000;
                    continue;
                }
                int fx = mFlipHorizontal ? rw - 1 - rx : rx;
                int fy = mFlipVertical ? rh - 1 - ry : ry;
                int x;
                int y;
                switch (mRotation) {
                    case ROTATION_90:
                        x = fy;
                        y = h - 1 - fx;
                        break;
                    case ROTATION_180:
                        x = w - 1 - fx;
                        y = h - 1 - fy;
                        break;
                    case ROTATION_270:
                        x = w - 1 - fy;
                        y = fx;
                        break;
                    default:
                        x = fx;
                        y = fy;
                        break;
                }
                int c = (y / 2) * cw + x / 2;
                out[oy * width + ox] = yuvToArgb(yuv[y * w + x] & 0xff, yuv[uBase + c] & 0xff, yuv[vBase + c] & 0xff);
            }
        }
        GPUImageFilter filter = mFilter;
        if (filter != null) {
            filter.onDraw(out, width, height);
        }
        return out;
    }

    private static int yuvToArgb(int y, int u, int v) {
        int c = y - 16;
        int d = u - 128;
        int e = v - 128;
        int r = clamp((298 * c + 409 * e + 128) >> 8);
        int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((298 * c + 516 * d + 128) >> 8);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mFrameBuffer = null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * On a GL surface this stand-in only renders into its own buffer (see renderFrame); the
     * preview is shown through TextureViewRender.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        renderFrame(mOutputWidth, mOutputHeight);
    }
}
