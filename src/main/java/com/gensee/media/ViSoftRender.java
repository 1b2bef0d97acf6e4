/*
 * Draws decoded video frames onto a surface in software. Each frame's raw pixel bytes are copied
 * into an RGB_565 bitmap sized to the stream. drawFram then paints that bitmap onto the holder's
 * canvas through a matrix that updateVideoMatrix rebuilds when the surface size, stream size,
 * display size or render mode changes. The last frame is kept so surfaceChanged can redraw it, and
 * a default bitmap or plain colour is shown when there is none. Bitmap and matrix updates run
 * under one static lock shared by all instances.
 */
package com.gensee.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gensee.utils.GenseeLog;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

public class ViSoftRender implements IVideoIndication {
    private static final String TAG = "ViSoftRender";

    /**
     * Static, so drawing and bitmap swaps are serialised across every instance, not just within
     * one renderer.
     */
    private static final Object LOCK = new Object();
    private ISurfaceHolder mHolder;

    // 渲染类型，默认为RM_ADPT_XY
    private RenderMode renderMode = RenderMode.RM_ADPT_XY;

    // Surface的宽
    private int mWidth;
    // Surface的高
    private int mHeight;

    // Primary视频流的宽
    private int mH264Width;
    // Primary视频流的高
    private int mH264Height;

    // 实际视频宽
    private int mVideoWidth;
    // 实际视频高
    private int mVideoHeight;

    /**
     * Held softly, so the bitmap can be reclaimed under memory pressure; a cleared reference makes
     * frames log and skip the copy until the stream size changes or the surface is recreated.
     */
    private SoftReference<Bitmap> videoBit;
    /**
     * Set between surfaceDestroyed and surfaceCreated; frames and draws are ignored while it is
     * true.
     */
    private boolean isDestroyed;

    // matrix：视频绘制的展示类型
    private Matrix m;
    private BitmapDrawable drawable;

    // default color
    private int defColor = Color.BLACK;
    // default bitmap
    private SoftReference<Bitmap> defBitmapRef = null;
    /**
     * Chosen per default bitmap in renderDrawble: stretch to the surface, or fit and centre.
     */
    private boolean isFillXY = false;

    /**
     * Last frame received, kept so a surface size change can repaint it; renderDefault clears it.
     */
    private byte[] data = null;

    public ViSoftRender(ISurfaceHolder holder) {

        mHolder = holder;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns the decoded stream width, not the display width.
     */
    public int getVideoWidth() {
        return mH264Width;
    }

    public int getVideoHeight() {
        return mH264Height;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(RenderMode mode) {
        GenseeLog.d(TAG, "setRenderMode renderMode = " + mode);
        renderMode = mode;

        // Redraws the current frame at once with the new matrix when a bitmap exists.
        if (!isDestroyed && videoBit != null && drawable != null) {
            synchronized (LOCK) {
                updateVideoMatrix();
                drawFram(mHolder, m, drawable, false);
            }
        }
    }

    @Override
    public void onReceiveFrame(byte[] data, int width, int height) {
        // Display size equals frame size here, so the stream-to-display ratios in
        // updateVideoMatrix are 1.
        this.data = data;
        onReceiveData(data, width, height, width, height);
    }

    @Override
    public void onReceiveFrame(VideoData videoData) {
        this.data = videoData.getData();
        this.onReceiveData(videoData.getData(), videoData.getWidth(), videoData.getHeight(), videoData.getDisplayW(), videoData.getDisplayH());

    }
    public void surfaceChanged(int videoWidth, int videoHeight) {
        if (videoWidth != mWidth || videoHeight != mHeight) {
            synchronized (LOCK) {
                mWidth = videoWidth;
                mHeight = videoHeight;

                // The ratios divide by the stream size, so the matrix waits for the first frame,
                // whose onReceiveData computes it.
                if (mH264Width > 0 && mH264Height > 0) {
                    updateVideoMatrix();
                }
            }
        } else {
            GenseeLog.d(TAG, "surfaceChanged size unchanged");
        }

        // Repaint after the change: the last frame if any, otherwise the soft-held default bitmap
        // if it has not been collected.
        if (data != null) {
            onReceiveData(data, mH264Width, mH264Height, mVideoWidth, mVideoHeight);
        } else {
            Bitmap b = null;
            if (defBitmapRef != null) {
                b = defBitmapRef.get();
            }
            if (b != null) {
                renderDrawble(mHolder, b);
            }
        }
    }

    public void surfaceCreated() {
        isDestroyed = false;
    }

    public void surfaceDestroyed() {
        synchronized (LOCK) {
            isDestroyed = true;
            if (videoBit != null) {
                Bitmap temp = videoBit.get();
                if (temp != null) {
                    // Recycled and dropped so the first frame after surfaceCreated allocates a
                    // fresh bitmap.
                    temp.recycle();
                }
                videoBit.clear();
                videoBit = null;
            }
        }
    }

    protected void onReceiveData(byte[] data, int width, int height,
                                 int videoWidth, int videoHeight) {
        // Frames with zero size or no data are rejected before taking the lock.
        if (width == 0 || height == 0 || data == null || data.length <= 0) {
            GenseeLog.w(TAG + " -> onReceiveData h264Width = " + width + " h264Height = " + height);
            return;
        }

        synchronized (LOCK) {
            if (isDestroyed) {
                return;
            }

            // A new bitmap is needed when the stream size changes or after the surface was
            // destroyed.
            if (mH264Width != width || mH264Height != height
                    || videoBit == null) {
                Bitmap b = null;
                if (videoBit != null) {
                    b = videoBit.get();
                }
                videoBit = null;
                try {
                    videoBit = new SoftReference<Bitmap>(Bitmap.createBitmap(
                            width, height, Bitmap.Config.RGB_565));
                } catch (OutOfMemoryError e) {
                    GenseeLog.w("OutOfMemoryError video err!");
                }

                if (null != b) {
                    b.recycle();
                }

                if (videoBit == null) {
                    System.gc();
                    return;
                }

                mH264Width = width;
                mH264Height = height;
                drawable = new BitmapDrawable(mHolder.getContext()
                        .getApplicationContext().getResources(), videoBit.get());
                // Bounds equal the stream size, so the matrix maps stream pixels onto the surface.
                drawable.setBounds(0, 0, mH264Width, mH264Height);
                updateVideoMatrix();
            }
            // A change of display size alone keeps the bitmap but needs a new matrix.
            if (videoWidth != this.mVideoWidth || videoHeight != mVideoHeight) {
                mVideoWidth = videoWidth;
                mVideoHeight = videoHeight;
                updateVideoMatrix();
            }

            try {
                Bitmap b = videoBit.get();
                if (b != null) {
                    // RGB_565 needs at least width * height * 2 bytes (614400 for 640x480);
                    // shorter data throws, and the frame is skipped without drawing.
                    b.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                } else {
                    GenseeLog.w(TAG, "b is null");
                }
            } catch (RuntimeException e) {
                GenseeLog.w(TAG, e);
                return;
            } catch (Exception e) {
                GenseeLog.w(TAG, e);
                return;
            }

            drawFram(mHolder, m, drawable, false);
        }
    }

    /**
     * draw on canvas
     */
    protected void drawFram(ISurfaceHolder holder, Matrix m, Drawable drawable,
                            boolean clean) {

        if (holder == null) {
            return;
        }
        Canvas canvas = null;
        // The background is filled with defColor first, and with clean set nothing else is drawn,
        // which is how renderDefault blanks the view.
        if (!isDestroyed) {
            canvas = holder.lockCanvas();
        }

        if (canvas != null) {
            canvas.save();
            canvas.drawColor(defColor);

            if (!clean) {
                if (drawable != null) {
                    try {
                        canvas.concat(m);
                        drawable.draw(canvas);
                    } catch (Exception e) {
                        GenseeLog.w(TAG, e.getMessage());
                    }
                }
            }
            canvas.restore();
            if (!isDestroyed) {
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    GenseeLog.w(TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    public void renderDefault() {
        // Dropping the stored frame makes a later surfaceChanged show the default bitmap instead
        // of the old frame.
        if (data != null) {
            data = null;
        }

        drawFram(mHolder, null, null, true);
    }

    public void setDefColor(int defColor) {
        this.defColor = defColor;
    }


    /**
     * 计算出视频绘制的展示类型
     */
    private void updateVideoMatrix() {

        if (m == null) {
            m = new Matrix();
        }
        // Rebuilt from identity each time, so the translations written below replace earlier ones
        // rather than accumulating.
        m.reset();

        // 1. surfaceView 宽/ 播放器返回 video宽
        float xRatio = (mWidth * 1.0f) / mVideoWidth;
        // 2. surfaceView 高/ 播放器返回 video高
        float yRatio = (mHeight * 1.0f) / mVideoHeight;
        // 3. 播放器返回video宽/ primary 视频本身宽
        float vxRatio = (mVideoWidth * 1.0f) / mH264Width;
        // 4. 播放器返回video高/ primary 视频本身高
        float vyRatio = (mVideoHeight * 1.0f) / mH264Height;

        // XY轴等比例缩放 or 等比例缩放裁剪填充
        if (renderMode == RenderMode.RM_ADPT_XY
                || renderMode == RenderMode.RM_FILL_CENTER_CROP) {
            float[] values = new float[9];

            if (renderMode == RenderMode.RM_ADPT_XY) {
                // Example: surface 1280x720 with display and stream 640x480 gives xRatio 2 and
                // yRatio 1.5; RM_ADPT_XY scales by the smaller, 1.5, and values[2], the x
                // translation, is (1280 - 960) / 2 = 160, leaving 160-pixel bars on each side.
                if (xRatio < yRatio) {
                    m.postScale(xRatio * vxRatio, xRatio * vyRatio);
                    m.getValues(values);

                    values[5] = (mHeight - xRatio * mVideoHeight) / 2.0f;
                } else {
                    m.postScale(yRatio * vxRatio, yRatio * vyRatio);
                    m.getValues(values);

                    values[2] = (mWidth - yRatio * mVideoWidth) / 2.0f;
                }
            } else {
                // Centre crop scales by the larger ratio instead: in the same example the scale is
                // 2 and values[5], the y translation, is (720 - 960) / 2 = -120, cutting 120
                // pixels from top and bottom.
                if (xRatio > yRatio) {
                    m.postScale(xRatio * vxRatio, xRatio * vyRatio);
                    m.getValues(values);

                    values[5] = (mHeight - xRatio * mVideoHeight) / 2.0f;
                } else {
                    m.postScale(yRatio * vxRatio, yRatio * vyRatio);
                    m.getValues(values);

                    values[2] = (mWidth - yRatio * mVideoWidth) / 2.0f;
                }
            }

            m.setValues(values);
            GenseeLog.d(TAG, "updateVideoMatrix "
                    + (renderMode == RenderMode.RM_ADPT_XY ? "RM_ADPT_XY" : "RM_FILL_CENTER_CROP")
                    + " values = " + values);
        }

        else if (renderMode == RenderMode.RM_FILL_XY) { // XY轴不等比例 拉伸
            // The axes scale independently, so the picture fills the surface and may be distorted.
            m.postScale(xRatio * vxRatio, yRatio * vyRatio);
        }

        else if(renderMode == RenderMode.RM_CENTER) {
            // No surface scaling: the stream is drawn at display size and centred, with negative
            // offsets cropping; it is skipped when the surface has no size, and a mode matching no
            // branch leaves the identity matrix.
            if (xRatio > 0 && yRatio > 0) {
                m.postScale(vxRatio, vyRatio);
                m.postTranslate((mWidth - mVideoWidth) / 2.0f, (mHeight - mVideoHeight) / 2.0f);
            }
        }
    }


    /**
     * 增加绘制区域的图片
     */
    public void renderDrawble(Bitmap bitmap, boolean isFillXY) {
        // A null bitmap leaves the current default in place.
        if (null == bitmap) {
            return;
        }
        this.isFillXY = isFillXY;
        if (defBitmapRef != null) {
            Bitmap temp = defBitmapRef.get();
            // The previous default is recycled unless the same object is being set again, which
            // would otherwise recycle the bitmap about to be drawn.
            if (null != temp && temp != bitmap) {
                temp.recycle();
            }
            defBitmapRef.clear();
        }
        defBitmapRef = new SoftReference<Bitmap>(bitmap);
        // While the surface is destroyed the bitmap is only stored; surfaceChanged draws it later
        // if no frame has arrived.
        if (!isDestroyed) {
            renderDrawble(mHolder, bitmap);
        }
    }

    private void renderDrawble(ISurfaceHolder holder, Bitmap bitmap) {

        Matrix matrix = new Matrix();

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // Fill stretches per axis; otherwise a bitmap larger than the surface is scaled by the
        // smaller ratio and centred on the other axis, and a smaller one keeps its size and is
        // centred. A 400x300 bitmap on a 200x300 surface scales by 0.5 and moves down (300 - 150)
        // / 2 = 75.
        if (isFillXY) {
            float xRatio = (mWidth) / width;
            float yRatio = (mHeight) / height;
            matrix.postScale(xRatio, yRatio);
        } else {
            if (width > mWidth || height > mHeight) {
                float xRatio = (mWidth) / width;
                float yRatio = (mHeight) / height;

                if (xRatio > yRatio) {
                    matrix.postScale(yRatio, yRatio);
                    matrix.postTranslate((mWidth - yRatio * width) / 2, 0);
                } else {
                    matrix.postScale(xRatio, xRatio);
                    matrix.postTranslate(0, (mHeight - xRatio * height) / 2);
                }
            } else {
                matrix.postTranslate((mWidth - width) / 2, (mHeight - height) / 2);
            }
        }

        Drawable drawable = new BitmapDrawable(mHolder.getContext().getResources(), bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        drawFram(holder, matrix, drawable, false);
    }

}
