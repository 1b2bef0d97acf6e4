// Stand-in for the beauty engine's off-screen EGL pbuffer (the vendor GL filter engine is not
// served). It renders in software through GPUImageRenderer.
package com.gensee.beauty;

import java.nio.ByteBuffer;

/**
 * An off-screen target of a fixed size that hands back the rendered frame as RGBA bytes.
 */
public class PixelBuffer {

    public static boolean isSupportGLES3 = false;

    private int mWidth;
    private int mHeight;
    private GPUImageRenderer mRenderer;
    private ByteBuffer mRgba;

    public PixelBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setRenderer(GPUImageRenderer renderer) {
        mRenderer = renderer;
    }

    /**
     * Renders the renderer's current frame and returns it as RGBA, width * height * 4 bytes from
     * position 0, or null when there is nothing to render. The buffer is reused by the next call.
     */
    public ByteBuffer getBitmap() {
        if (mRenderer == null || mWidth <= 0 || mHeight <= 0) {
            return null;
        }
        int[] argb = mRenderer.renderFrame(mWidth, mHeight);
        if (argb == null) {
            return null;
        }
        int size = mWidth * mHeight * 4;
        if (mRgba == null || mRgba.capacity() != size) {
            mRgba = ByteBuffer.allocateDirect(size);
        }
        mRgba.clear();
        for (int i = 0; i < mWidth * mHeight; i++) {
            int c = argb[i];
            mRgba.put((byte) (c >> 16));
            mRgba.put((byte) (c >> 8));
            mRgba.put((byte) c);
            mRgba.put((byte) (c >>> 24));
        }
        mRgba.flip();
        return mRgba;
    }

    public void releaseEglSurface() {
        mRgba = null;
    }

    public void updateElgSurface(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void destroy() {
        mRgba = null;
        mRenderer = null;
    }
}
