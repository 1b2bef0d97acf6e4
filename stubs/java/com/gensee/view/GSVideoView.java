// Stand-in for the SDK's video renderer view (a renderer host); see the class comment.
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.media.ISurfaceHolder;
import com.gensee.media.IVideoIndication;
import com.gensee.media.ViSoftRender;
import com.gensee.media.VideoData;

/**
 * Stand-in for the SDK's video renderer view (a renderer host): a plain View that shows the
 * decoded RGB_565 frames it is given. ViSoftRender draws each frame into an off-screen bitmap of
 * the view's size, and onDraw shows the last finished one.
 */
public class GSVideoView extends View implements ISurfaceHolder, IVideoIndication {

    private final ViSoftRender mRender;
    private final Object bufLock = new Object();
    /** The bitmap being drawn by the renderer, and the one on screen. */
    private Bitmap backBuf;
    private Bitmap frontBuf;

    public GSVideoView(Context context) {
        this(context, null);
    }

    public GSVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRender = new ViSoftRender(this);
    }

    public void setRenderMode(RenderMode mode) {
        mRender.setRenderMode(mode);
    }

    public void setDefColor(int defColor) {
        mRender.setDefColor(defColor);
    }

    /**
     * Shows a bitmap in place of video until the next frame; fillXY stretches it over the view.
     */
    public void renderDrawble(Bitmap bitmap, boolean fillXY) {
        mRender.renderDrawble(bitmap, fillXY);
    }

    @Override
    public void onReceiveFrame(VideoData videoData) {
        mRender.onReceiveFrame(videoData);
    }

    @Override
    public void onReceiveFrame(byte[] array, int width, int height) {
        mRender.onReceiveFrame(array, width, height);
    }

    @Override
    public void renderDefault() {
        mRender.renderDefault();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRender.surfaceCreated();
    }

    @Override
    protected void onDetachedFromWindow() {
        mRender.surfaceDestroyed();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRender.surfaceChanged(w, h);
    }

    /**
     * Null until the view has a size.
     */
    @Override
    public Canvas lockCanvas() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        synchronized (bufLock) {
            if (backBuf == null || backBuf.getWidth() != w || backBuf.getHeight() != h) {
                backBuf = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(backBuf);
        }
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        synchronized (bufLock) {
            Bitmap tmp = frontBuf;
            frontBuf = backBuf;
            backBuf = tmp;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (bufLock) {
            if (frontBuf != null) {
                canvas.drawBitmap(frontBuf, 0, 0, null);
            }
        }
    }
}
