/*
 * A TextureView that acts as its own SurfaceTextureListener and forwards surface availability,
 * size changes and destruction to one optional listener. Size changes are forwarded with only the
 * new width and height, without the SurfaceTexture. Per-frame updates are ignored. Returning true
 * from onSurfaceTextureDestroyed tells TextureView to release the SurfaceTexture itself once the
 * listener has been told.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

class GSTextureView extends TextureView implements TextureView.SurfaceTextureListener, IGSLocalVideoViewImp {

    /**
     * May be null, in which case surface events are dropped.
     */
    private OnTextureViewListener mOnTextureViewListener;

    public void setOnTextureViewListener(OnTextureViewListener l) {
        this.mOnTextureViewListener = l;
    }

    public GSTextureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The view registers itself as its own listener, so events arrive from the first surface
        // creation.
        setSurfaceTextureListener(this);
    }


    /**
     * Chains to the two-argument constructor, so the self-registration always happens.
     */
    public GSTextureView(Context context) {
        this(context, null);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mOnTextureViewListener != null) {
            mOnTextureViewListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only the new size is forwarded, not the SurfaceTexture.
        if (mOnTextureViewListener != null) {
            mOnTextureViewListener.onSurfaceTextureSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mOnTextureViewListener != null) {
            mOnTextureViewListener.onSurfaceTextureDestroyed(surface);
        }
        // Returning true lets TextureView release the SurfaceTexture after the listener has run.
        return true;
    }

    /**
     * No per-frame work is done here.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Implemented by GSLocalVideoView to set up, resize and tear down rendering and the camera.
     */
    public interface OnTextureViewListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);
        void onSurfaceTextureSizeChanged(int width, int height);
        void onSurfaceTextureDestroyed(SurfaceTexture surface);
    }
}
