// Stand-in for the beauty engine's TextureView render thread (the vendor GL filter engine is not
// served). It draws the rendered frame on the view's surface with a Canvas.
package com.gensee.beauty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

/**
 * Shows the renderer's current frame on a TextureView's SurfaceTexture, at the view's size.
 */
public class TextureViewRender {
    private static final String TAG = "TextureViewRender";

    private final GPUImageRenderer mRenderer;
    private Surface mSurface;
    private int mWidth;
    private int mHeight;
    private Bitmap mBitmap;

    public TextureViewRender(SurfaceTexture surfaceTexture, int width, int height, GPUImageRenderer renderer) {
        mRenderer = renderer;
        updateSurfaceTexture(surfaceTexture, width, height);
    }

    public synchronized void updateSurfaceTexture(SurfaceTexture surfaceTexture, int width, int height) {
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = surfaceTexture == null ? null : new Surface(surfaceTexture);
        surfaceChange(width, height);
    }

    public synchronized void surfaceChange(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Draws at once on the calling thread; a frame that cannot be drawn is skipped.
     */
    public synchronized void requestRender() {
        if (mSurface == null || !mSurface.isValid() || mWidth <= 0 || mHeight <= 0) {
            return;
        }
        int[] argb = mRenderer.renderFrame(mWidth, mHeight);
        if (argb == null) {
            return;
        }
        if (mBitmap == null || mBitmap.getWidth() != mWidth || mBitmap.getHeight() != mHeight) {
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        mBitmap.setPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
        try {
            Canvas canvas = mSurface.lockCanvas(null);
            if (canvas != null) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
                mSurface.unlockCanvasAndPost(canvas);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "requestRender " + e);
        }
    }

    public synchronized void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mBitmap = null;
    }
}
