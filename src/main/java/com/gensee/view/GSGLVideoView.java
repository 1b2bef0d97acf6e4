/*
 * Draws decoded video frames, or a fallback bitmap, onto a GL texture view through a CanvasGL.
 * Incoming frames are checked, then handed to addToPending. There the RGB_565 bitmap is
 * reallocated when needed, updateVideoMatrix recomputes the draw rectangle, the pixels are copied
 * and drawFrame is called. The renderer callbacks create the canvas when the surface is created
 * and size it when the surface changes. onDrawFrame clears to defColor and paints either the
 * default bitmap or the video bitmap into the mDraw* rectangle. renderDrawble raises
 * isNeedRenderDefaultBitmap and each received frame lowers it, and that flag decides which of the
 * two is drawn.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.gensee.canvasgl.CanvasGL;
import com.gensee.canvasgl.ICanvasGL;
import com.gensee.media.IVideoIndication;
import com.gensee.media.VideoData;
import com.gensee.texture.GSGLESTextureView;
import com.gensee.texture.IGSGLESRenderer;
import com.gensee.utils.GenseeLog;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

public class GSGLVideoView extends GSGLESTextureView implements
        IGSGLESRenderer, IVideoIndication {

    private final static String TAG = "GSGLVideoView";

    private static final Object LOCK = new Object();

    // 接收到的视频帧数据
    private byte[] data;
    // 默认显示图片
    private SoftReference<Bitmap> defBitmapRef;
    /**
     * frameCount counts drawn frames and receiveCount counts incoming ones. calcFrames logs and
     * resets both counters, and lastTime marks the moment of the last log.
     */
    private int frameCount;
    private long lastTime;

    /**
     * Draw rectangle in view pixels. Only updateVideoMatrix writes it, taking the translation and
     * scale of videoMatrix, and both onDrawFrame overloads read it.
     */
    private int mDrawLeft;
    private int mDrawTop;
    private int mDrawWidth;
    private int mDrawHeight;

    // 默认是背景为黑色
    private int defColor = Color.BLACK;
    // 设置为拉伸
    private boolean isFillXY;
    //视频渲染模式
    private RenderMode renderMode = RenderMode.RM_ADPT_XY;

    protected CanvasGL mCanvas;

    //整体容器宽高
    private int mWidth;
    private int mHeight;
    //h264实际宽高
    private int mH264Width;
    /**
     * Coded bitmap size. A change in it makes onReceiveData reallocate videoBit.
     */
    private int mH264Height;
    // 视频普通和标清宽高 或者建议宽高，实际显示宽高
    private int mVideoWidth;
    /**
     * Display size sent with each frame, which can differ from the coded size. updateVideoMatrix
     * scales the coded bitmap so it covers this size before fitting it to the view.
     */
    private int mVideoHeight;
    //渲染的比例矩阵
    private Matrix videoMatrix;

    private ICanvasGL.BitmapMatrix matrix;
    private SoftReference<Bitmap> videoBit;
    // 是否需要渲染默认画面
    private boolean isNeedRenderDefaultBitmap;

    private int receiveCount;

    /**
     * Set by onDestroy and cleared again in onSurfaceCreated. While it is set, renderDrawble and
     * onReceiveData queue no work.
     */
    private boolean isDestroyed;

    public GSGLVideoView(Context context) {
        super(context);
        init();
    }

    public GSGLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 渲染SDK默认的图片
     *
     * @param isFillXY 是否拉伸 true为拉伸 flase为原始尺寸
     */
    public void renderDrawble(Bitmap def, boolean isFillXY) {
        // A null bitmap leaves the previous default bitmap and the isFillXY setting untouched.
        if (def == null) {
            return;
        }
        this.isFillXY = isFillXY;
        // The previous default bitmap is recycled unless the same instance is passed again, so one
        // bitmap can be re-passed just to change isFillXY.
        if (defBitmapRef != null) {
            Bitmap bitmap = defBitmapRef.get();
            if (bitmap != null && bitmap != def) {
                bitmap.recycle();
            }

            defBitmapRef.clear();
        }
        defBitmapRef = new SoftReference<>(def);
        if (!isDestroyed) {
            isNeedRenderDefaultBitmap = true;
            addToPending(new Runnable() {
                @Override
                public void run() {
                    drawFrame();
                }
            });
        }
    }

    /**
     * 渲染默认图片
     */
    private void renderDefaultBitmap(Bitmap defBitmap) {
        if (mCanvas == null) {
            GenseeLog.d(TAG, "renderDefaultBitmap mCanvas is not ready!");
            return;
        }

        ICanvasGL.BitmapMatrix bitmapMatrix = new ICanvasGL.BitmapMatrix();
        float bmWidth = defBitmap.getWidth();
        float bmHeight = defBitmap.getHeight();
        // Not stretched: a bitmap larger than the view on either axis is scaled uniformly by the
        // smaller of the two ratios and centred on the other axis. A bitmap that fits is drawn at
        // native size and centred.
        if (!isFillXY) {
            if (bmWidth > mWidth || bmHeight > mHeight) {
                // 宽度缩放比
                float maxScale = 1.0f * mWidth / bmWidth;
                // 高度缩放比
                float baseScale = 1.0f * mHeight / bmHeight;
                // Example: a 1000x500 view and an 800x800 bitmap give a width ratio of 1.25 and a
                // height ratio of 0.625. The height ratio wins, the bitmap becomes 500x500, and it
                // is offset by (1000 - 500) / 2 = 250 in x.
                if (maxScale > baseScale) {
                    bitmapMatrix.scale(baseScale, baseScale);
                    bitmapMatrix.translate((mWidth - baseScale * bmWidth) / 2, 0);
                } else {
                    bitmapMatrix.translate(0, (mHeight - maxScale * bmHeight) / 2);
                    bitmapMatrix.scale(maxScale, maxScale);
                }
            } else {
                // Example: a 1000x500 view and a 200x100 bitmap translate by (400, 200).
                bitmapMatrix.translate((mWidth - bmWidth) / 2, (mHeight - bmHeight) / 2);
            }
        } else {
            // Stretched: each axis is scaled on its own, so the aspect ratio is not kept.
            float realWidth = mWidth * 1.0f / bmWidth;
            float realHeight = mHeight * 1.0f / bmHeight;
            bitmapMatrix.scale(realWidth, realHeight);
        }
        mCanvas.invalidateTextureContent(defBitmap);
        mCanvas.drawBitmap(defBitmap, bitmapMatrix);
    }

    @Override
    public void setBackgroundColor(int color) {
        setDefColor(color);
    }

    /**
     * 设置背景颜色
     *
     * @param color 背景颜色，默认为纯黑色
     */
    public void setDefColor(int color) {
        defColor = color;
    }

    /**
     * 设置视频渲染模式
     *
     * @param mode 视频渲染模式
     */
    public void setRenderMode(RenderMode mode) {
        // Only stored here; it takes effect at the next updateVideoMatrix, which runs when the
        // surface size, coded size or display size changes.
        renderMode = mode;
    }

    protected void init() {
        setRenderer(this);
        // This is the int overload inherited from the base view, not setRenderMode(RenderMode)
        // above.
        setRenderMode(0);
    }

    /**
     * 渲染接收到的视频帧数据
     */
    @Override
    public void onReceiveFrame(final byte[] yuv, int width, int height) {
        receiveCount++;
        // Clearing the flag makes onDrawFrame skip the default bitmap until renderDrawble raises
        // the flag again.
        isNeedRenderDefaultBitmap = false;
        this.data = yuv;
        onReceiveData(yuv, width, height, width, height);
    }

    @Override
    public void onReceiveFrame(VideoData videoData) {
        receiveCount++;
        isNeedRenderDefaultBitmap = false;
        this.data = videoData.getData();
        onReceiveData(videoData.getData(), videoData.getWidth(), videoData.getHeight(), videoData.getDisplayW(), videoData.getDisplayH());
    }

    @Override
    public void renderDefault() {
        // With data dropped, the video branch of onDrawFrame() draws nothing. After the clear,
        // only the default bitmap can appear, and only if isNeedRenderDefaultBitmap is still set.
        if (data != null) {
            data = null;
            if (mCanvas != null && videoBit != null) {
                mCanvas.invalidateTextureContent(videoBit.get());
            }
        }

        addToPending(new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        });
    }

    @Override
    public void onSurfaceCreated() {
        GenseeLog.i(TAG, "onSurfaceCreated() called");
        // A new surface gets a fresh CanvasGL and allows work to be queued again after an earlier
        // onDestroy.
        isDestroyed = false;
        mCanvas = new CanvasGL();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        GenseeLog.i(TAG, "onSurfaceChanged() called with: width = [" + width + "], height = [" + height + "]");

        // Zero sizes are ignored, so updateVideoMatrix never computes its ratios against an empty
        // container.
        if (width == 0 || height == 0) {
            return;
        }

        mCanvas.setSize(width, height);
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;

            // Until a first frame has set the coded size there is nothing to lay out;
            // onReceiveData computes the matrix then.
            if (mH264Width > 0 && mH264Height > 0) {
                updateVideoMatrix();
            }
        }
        Bitmap defaultBm = null;
        if (defBitmapRef != null) {
            defaultBm = defBitmapRef.get();
        }
        // A redraw is requested only when no video has arrived and a default bitmap is still held
        // and waiting to be shown.
        if (data == null && defaultBm != null && isNeedRenderDefaultBitmap) {
            requestRender();
        }
    }


    @Override
    public void onDrawFrame() {
        // The clear color comes from the ARGB int. For example, 0x80FF0000 gives red 1.0, green
        // and blue 0, and alpha 128/255 ≈ 0.5; the default black gives 0, 0, 0, 1.
        GLES20.glClearColor(((defColor >> 16) & 0xFF) / 255f, ((defColor >> 8) & 0xFF) / 255f,
                (defColor & 0xFF) / 255f, ((defColor >> 24) & 0xFF) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // When the default bitmap is requested and still held by its soft reference, it replaces
        // video drawing for this frame.
        if (isNeedRenderDefaultBitmap) {
            // 是否需要渲染默认图
            if (defBitmapRef != null && defBitmapRef.get() != null) {
                renderDefaultBitmap(defBitmapRef.get());
                return;
            }
        }

        // Video is drawn only when a frame has been received and its bitmap has not been released.
        if (data != null && videoBit != null && videoBit.get() != null) {
            calcFrames();
            mCanvas.invalidateTextureContent(videoBit.get());
            mCanvas.drawBitmap(videoBit.get(), mDrawLeft, mDrawTop, mDrawWidth, mDrawHeight);
        }

    }

    @Override
    public void onDrawFrame(Bitmap bitmap) {
        GLES20.glClearColor(((defColor >> 16) & 0xFF) / 255f, ((defColor >> 8) & 0xFF) / 255f,
                (defColor & 0xFF) / 255f, ((defColor >> 24) & 0xFF) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (isNeedRenderDefaultBitmap) {
            // 是否需要渲染默认图
            if (defBitmapRef != null && defBitmapRef.get() != null) {
                renderDefaultBitmap(defBitmapRef.get());
                return;
            }
        }

        // Here the bitmap is supplied by the caller, so only its null check gates drawing. The
        // default bitmap still takes priority above.
        if (bitmap != null) {
            calcFrames();
            mCanvas.invalidateTextureContent(bitmap);
            mCanvas.drawBitmap(bitmap, mDrawLeft, mDrawTop, mDrawWidth, mDrawHeight);
        }
    }

    protected void onReceiveData(final byte[] data, final int h264Width, final int h264Height, final int displayW, final int displayH) {
        // Frames with a zero dimension or no bytes are logged and dropped before any work is
        // queued.
        if (h264Width == 0 || h264Height == 0 || data == null || data.length <= 0) {
            GenseeLog.w(TAG + " -> onReceiveData h264Width = " + h264Width + " h264Height = " + h264Height);
            return;
        }
        if (isDestroyed) {//当前view销毁后不再进行任何操作
            return;
        }
        addToPending(new Runnable() {
            @Override
            public void run() {
                // The bitmap is reallocated when the coded size changes or no bitmap is held. The old bitmap is
                // recycled after the new one is created. If allocation fails, the cleared
                // reference returns null and the frame is dropped below.
                if (mH264Width != h264Width || mH264Height != h264Height || videoBit == null
                        || videoBit.get() == null) {
                    //回收
                    Bitmap cur = null;
                    if (videoBit != null) {
                        cur = videoBit.get();
                        videoBit.clear();
                    }

                    try {
                        // RGB_565 stores 2 bytes per pixel, so data must hold at least width x
                        // height x 2 bytes, for example 614400 for 640x480. A shorter buffer makes
                        // copyPixelsFromBuffer throw, and the catch below logs it.
                        videoBit = new SoftReference<>(Bitmap.createBitmap(h264Width, h264Height, Bitmap.Config.RGB_565));
                    } catch (OutOfMemoryError e) {
                        GenseeLog.w("OutOfMemoryError video err!");
                    }
                    if (cur != null) {
                        cur.recycle();
                    }
                    // The coded size is recorded even when allocation failed, and the matrix is
                    // rebuilt for the new size.
                    mH264Width = h264Width;
                    mH264Height = h264Height;
                    // 重新计算矩阵
                    updateVideoMatrix();
                }

                // A change in display size alone, with the same coded size, still needs a new
                // matrix.
                if (displayW != mVideoWidth || displayH != mVideoHeight) {
                    mVideoWidth = displayW;
                    mVideoHeight = displayH;
                    updateVideoMatrix();
                }

                try {
                    Bitmap curBitmap = videoBit.get();
                    if (curBitmap != null) {
                        curBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                    } else {
                        GenseeLog.w(TAG, "b is null");
                        return;
                    }
                    drawFrame(curBitmap);
                } catch (Exception e) {
                    GenseeLog.w(TAG, e);
                }
            }
        });
    }

    /**
     * Two stages are combined here. ratioWidth and ratioHeight map the coded size onto the display
     * size, then widthRatio and heightRatio map the display size onto the view. The render mode
     * decides how the second stage is applied.
     */
    private void updateVideoMatrix() {
        if (videoMatrix == null) {
            videoMatrix = new Matrix();
        }
        videoMatrix.reset();
        // 矩阵计算
        float widthRatio = mWidth * 1.0f / mVideoWidth;
        float heightRatio = mHeight * 1.0f / mVideoHeight;

        //显示宽高与h264宽高的比例
        float ratioWidth = mVideoWidth * 1.0f / mH264Width;
        float ratioHeight = mVideoHeight * 1.0f / mH264Height;
        switch (renderMode) {
            // 居中原始
            case RM_CENTER:
                // The display size is drawn unscaled and centred. For example, a 1280x720 view and
                // a 640x360 display give an offset of (320, 180); a display larger than the view
                // gives negative offsets.
                if (widthRatio > 0 && heightRatio > 0) {
                    videoMatrix.postScale(ratioWidth, ratioHeight);
                    videoMatrix.postTranslate((mWidth - mVideoWidth) / 2.0F, (mHeight - mVideoHeight) / 2.0F);
                }
                break;
            case RM_FILL_XY:
                // Each axis fills the view independently, which distorts the picture when the two
                // shapes differ.
                videoMatrix.postScale(widthRatio * ratioWidth, heightRatio * ratioHeight);
                break;
            case RM_FILL_CENTER_CROP:
                float[] mValue1 = new float[9];
                // Crop uses the larger ratio so the view is fully covered, and the overflow on the
                // other axis is split evenly as a negative offset. The matrix was just reset, so
                // its translation is zero and can be overwritten directly.
                if (widthRatio > heightRatio) {
                    videoMatrix.postScale(ratioWidth * widthRatio, ratioHeight * widthRatio);
                    videoMatrix.getValues(mValue1);
                    mValue1[Matrix.MTRANS_Y] = (mHeight - mVideoHeight * widthRatio) / 2.0F;
                } else {
                    videoMatrix.postScale(ratioWidth * heightRatio, ratioHeight * heightRatio);
                    videoMatrix.getValues(mValue1);
                    mValue1[Matrix.MTRANS_X] = (mWidth - mVideoWidth * heightRatio) / 2.0F;
                }
                videoMatrix.setValues(mValue1);
                GenseeLog.d(TAG, "updateVideoMatrix RM_FILL_CENTER_CROP values = " + mValue1);
                break;
            case RM_ADPT_XY:
                float[] mValue2 = new float[9];
                // Fit uses the smaller ratio so the whole picture shows with bars on the other
                // axis. Example: a 1280x720 view with display and coded size 640x480 gives ratios
                // 2 and 1.5. The 1.5 wins, the picture is 960x720, and MTRANS_X is (1280 - 960) /
                // 2 = 160.
                if (widthRatio < heightRatio) {
                    videoMatrix.postScale(ratioWidth * widthRatio, ratioHeight * widthRatio);
                    videoMatrix.getValues(mValue2);

                    mValue2[Matrix.MTRANS_Y] = (mHeight - mVideoHeight * widthRatio) / 2.0F;
                } else {
                    videoMatrix.postScale(ratioWidth * heightRatio, ratioHeight * heightRatio);
                    videoMatrix.getValues(mValue2);
                    mValue2[Matrix.MTRANS_X] = (mWidth - mVideoWidth * heightRatio) / 2.0F;
                }
                videoMatrix.setValues(mValue2);
                GenseeLog.i(TAG, "updateVideoMatrix RM_ADPT_XY ,mWidth:" + mWidth + ",mHeight:" + mHeight + ",mVideoWidth:" + mVideoWidth + ",mVideoHeight:" + mVideoHeight + ",mH264Width:" + mH264Width + ",mH264Height:" + mH264Height + ",mValue[0]:" + mValue2[0] + ",mValue[4]:" + mValue2[4] + ",mValue[2]:" + mValue2[2]
                        + ",mValue[5]:" + mValue2[5]);
                break;
            // Any other mode keeps the identity matrix, so the coded bitmap is drawn at its own
            // size in the top-left corner.
            default:
                break;
        }
        // 重新计算宽高
        float[] mValues = new float[9];
        videoMatrix.getValues(mValues);
        // Offsets and sizes are cast to int, which truncates fractions.
        mDrawLeft = (int) mValues[2];
        mDrawTop = (int) mValues[5];
        mDrawWidth = (int) (mH264Width * mValues[0]);
        mDrawHeight = (int) (mH264Height * mValues[4]);
    }

    @Override
    public void onDestroy() {
        // Releasing the video bitmap is queued before the base teardown runs, and isDestroyed is
        // set only after it.
        addToPending(new Runnable() {
            @Override
            public void run() {
                if (videoBit == null) {
                    return;
                }
                Bitmap bitmap = videoBit.get();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                videoBit.clear();
                videoBit = null;
            }
        });
        super.onDestroy();
        isDestroyed = true;
    }

    private void calcFrames() {
        frameCount++;
        long nowTime = System.currentTimeMillis();
        // lastTime starts at 0, so the first call logs at once. After that, the counters are
        // logged and reset at most once every ten seconds.
        if (nowTime - lastTime > 10000) {
            GenseeLog.i(TAG, " calcFrames receiveCount = " + receiveCount + ", frameCount = " + frameCount);
            frameCount = 0;
            receiveCount = 0;
            lastTime = nowTime;
        }
    }

}
