/*
 * Shows decoded video frames by copying each one into an RGB_565 bitmap and handing it to a
 * GPUImage, which draws it on a child GL view. init builds that child: a GLTextureView when
 * surfaceType is RENDERMODE_CONTINUOUSLY, a GLSurfaceView otherwise. It then wires the child to a
 * new GPUImage with the stored scale type and sets it to render only on demand. Detaching from the
 * window deletes the image and drops gpuImage, and attaching again rebuilds it, so methods that
 * use gpuImage directly expect an attached view. Pause, resume, render requests and z-order calls
 * are forwarded to whichever child kind is present.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gensee.GPUImage.GLTextureView;
import com.gensee.GPUImage.GPUImage;
import com.gensee.GPUImage.filter.GPUImageFilter;
import com.gensee.media.IVideoIndication;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;

public class GSGPUVideoView extends FrameLayout implements IVideoIndication {
    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    private final String TAG = getClass().getSimpleName();

    private GPUImageFilter filter;
    private GPUImage gpuImage;
    /**
     * Reused while frames keep the same coded size; onReceiveData only touches it while holding
     * the lock on this.
     */
    private Bitmap mBitmap;

    private View surfaceView;
    /**
     * The renderer only renders
     * when the surface is created, or when requestRender is called.
     *
     * @see android.opengl.GLSurfaceView#getRenderMode()
     * @see com.gensee.GPUImage.GLTextureView#getRenderMode()
     */
    public final static int RENDERMODE_WHEN_DIRTY = 0;
    /**
     * The renderer is called
     * continuously to re-render the scene.
     *
     * @see android.opengl.GLSurfaceView#getRenderMode()
     * @see com.gensee.GPUImage.GLTextureView#getRenderMode()
     */
    public final static int RENDERMODE_CONTINUOUSLY = 1;
    /**
     * Also selects the child kind in init: this value picks a GLTextureView, and any other value
     * picks a GLSurfaceView. The child's own render mode is always set to RENDERMODE_WHEN_DIRTY.
     */
    private int surfaceType = RENDERMODE_CONTINUOUSLY;

    private boolean isShowLoading = false;
    /**
     * When set, both inner child classes measure themselves to exactly this size and ignore the
     * parent's specs.
     */
    public Size forceSize = null;

    public GSGPUVideoView(Context context) {
        super(context);
        init(context, null);
    }

    public GSGPUVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setSurfaceType(int surfaceType) {
        // A rebuild happens only on a real change. It passes null attributes, so XML attributes
        // given at construction are not reapplied.
        if (surfaceType != this.surfaceType) {
            this.surfaceType = surfaceType;
            init(getContext(), null);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Removing the old child first lets init run again without stacking surfaces.
        removeAllViews();
        GPUImage genseeGPUImage = new GPUImage(context);
        if (this.surfaceType == RENDERMODE_CONTINUOUSLY) {
            GLTextureView mGLTextureView = new GPUImageGLTextureView(context, attrs);
            this.surfaceView = mGLTextureView;
            genseeGPUImage.setGLTextureView(mGLTextureView);
        } else {
            GLSurfaceView mGLSurfaceView = new GPUImageGLSurfaceView(context, attrs);
            this.surfaceView = mGLSurfaceView;
            genseeGPUImage.setGLSurfaceView(mGLSurfaceView);
        }
        // The stored scale type is reapplied, so a rebuilt instance keeps the last setRenderMode
        // or setScaleType choice.
        genseeGPUImage.setScaleType(mScaleType);
        addView(this.surfaceView);
        setViewRenderMode(RENDERMODE_WHEN_DIRTY);
        gpuImage = genseeGPUImage;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // gpuImage stays null until onAttachedToWindow rebuilds it.
        gpuImage.deleteImage();
        gpuImage = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (gpuImage == null) {
            init(getContext(), null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a ratio (width / height) set, the view takes the largest size of that shape within
        // the given bounds. For example, ratio 2 in 1000x800 gives 1000x500, and in 1000x400 it
        // gives 800x400. A ratio of 0 passes the specs through unchanged.
        if (ratio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int newWidth;
            int newHeight;
            if (width / ratio < height) {
                newWidth = width;
                newHeight = Math.round(newWidth / ratio);
            } else {
                newHeight = height;
                newWidth = Math.round(newHeight * ratio);
            }

            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onReceiveFrame(byte[] data, int width, int height) {
        onReceiveData(data, width, height, width, height);
    }

    @Override
    public void onReceiveFrame(VideoData videoData) {
        onReceiveData(videoData.getData(), videoData.getWidth(), videoData.getHeight(), videoData.getDisplayW(), videoData.getDisplayH());
    }

    @Override
    public void renderDefault() {
        if (gpuImage != null) {
            gpuImage.deleteImage();
        }
    }

    private int mH264Width;
    private int mH264Height;

    /**
     * Display size reported with the last frame. It is only recorded here; scaling is left to the
     * GPUImage scale type.
     */
    private int mVideoWidth;
    private int mVideoHeight;


    private void onReceiveData(final byte[] data, final int h264Width, final int h264Height, final int displayW, final int displayH) {
        // Read once into a local, so a detach that nulls the field during this call does not
        // change which instance is used.
        final GPUImage gpuImage = this.gpuImage;
        if (gpuImage == null || h264Width == 0 || h264Height == 0 || data == null || data.length <= 0) {
            GenseeLog.w(TAG + " -> onReceiveData h264Width = " + h264Width + " h264Height = " + h264Height);
            return;
        }
        // The lock keeps two frames from replacing or filling mBitmap at the same time.
        synchronized (this) {
            if (mH264Width != h264Width || mH264Height != h264Height || mBitmap == null) {
                GenseeLog.i(TAG, "onReceiveData size change,mH264Width=" + mH264Width + ",mH264Height=" + mH264Height + ","
                        + "  h264Width=" + h264Width + ",h264Height=" + h264Height + ",displayW=" + displayW + ",displayH=" + displayH);
                // The image is deleted from GPUImage before the bitmap it shows is replaced.
                if (mBitmap != null) {
                    gpuImage.deleteImage();
                }
                // If allocation fails, mBitmap keeps its previous value (null the first time),
                // while the coded size below is still recorded.
                try {
                    mBitmap = Bitmap.createBitmap(h264Width, h264Height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    GenseeLog.w(TAG, "OutOfMemoryError video err!");
                }
                mH264Width = h264Width;
                mH264Height = h264Height;
            }
            if (displayW != mVideoWidth || displayH != mVideoHeight) {
                mVideoWidth = displayW;
                mVideoHeight = displayH;
            }
            try {
                // RGB_565 needs width x height x 2 bytes. A shorter buffer makes
                // copyPixelsFromBuffer throw, and the catch logs the data length next to the
                // bitmap's byte count.
                if (mBitmap != null) {
                    mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                    if (gpuImage != null) {
                        gpuImage.setImage(mBitmap);
                    }
                } else {
                    GenseeLog.w(TAG, "mBitmap is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                GenseeLog.w(TAG, "onReceiveData Exception:" + e + ",data.length=" + data.length + ",bitmapByteCount=" + (mBitmap == null ? "0" : mBitmap.getByteCount()));
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Alpha is dropped, and the 0-255 channel values are scaled to 0-1.
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        gpuImage.setBackgroundColor(red / 255f, green / 255f, blue / 255f);
    }

    /**
     * Channels are passed straight through, in the 0-1 range that the int overload produces.
     */
    public void setBackgroundColor(float red, float green, float blue) {
        gpuImage.setBackgroundColor(red, green, blue);
    }

    //用户不用考虑
    private float ratio = 0.0f;

    /**
     * Remembered so that init can reapply it to each new GPUImage.
     */
    private GPUImage.ScaleType mScaleType = GPUImage.ScaleType.CENTER_INSIDE;

    /**
     * Dispatches to whichever child kind init created; any other view type is ignored.
     */
    private void setViewRenderMode(int rendermodeContinuously) {
        if (surfaceView instanceof GLSurfaceView) {
            GLSurfaceView mGLSurfaceView = (GLSurfaceView) surfaceView;
            mGLSurfaceView.setRenderMode(rendermodeContinuously);
        } else if (surfaceView instanceof GLTextureView) {
            GLTextureView mGLTextureView = (GLTextureView) surfaceView;
            mGLTextureView.setRenderMode(rendermodeContinuously);
        }
    }

    public void setRenderMode(IVideoIndication.RenderMode mode) {
        // Only RM_FILL_CENTER_CROP maps to CENTER_CROP. Every other mode, including RM_FILL_XY and
        // RM_CENTER, becomes CENTER_INSIDE.
        if (mode == IVideoIndication.RenderMode.RM_FILL_CENTER_CROP) {
            mScaleType = GPUImage.ScaleType.CENTER_CROP;
        } else {
            //默认
            mScaleType = GPUImage.ScaleType.CENTER_INSIDE;
        }
        // gpuImage is null while the view is detached, so this and the other setters that call it
        // directly need an attached view.
        gpuImage.setScaleType(mScaleType);
    }

    /**
     * 设置图片显示参式类型。
     * see ScaleType
     */
    public void setScaleType(GPUImage.ScaleType scaleType) {
        mScaleType = scaleType;
        gpuImage.setScaleType(scaleType);
    }

    public void requestRender() {
        if (surfaceView instanceof GLSurfaceView) {
            GLSurfaceView mGLSurfaceView = (GLSurfaceView) surfaceView;
            mGLSurfaceView.requestRender();
        } else if (surfaceView instanceof GLTextureView) {
            GLTextureView mGLTextureView = (GLTextureView) surfaceView;
            mGLTextureView.requestRender();
        }
    }

    public void onPause() {
        if (surfaceView instanceof GLSurfaceView) {
            GLSurfaceView mGLSurfaceView = (GLSurfaceView) surfaceView;
            mGLSurfaceView.onPause();
        } else if (surfaceView instanceof GLTextureView) {
            GLTextureView mGLTextureView = (GLTextureView) surfaceView;
            mGLTextureView.onPause();
        }
    }

    public void onResume() {
        if (surfaceView instanceof GLSurfaceView) {
            GLSurfaceView mGLSurfaceView = (GLSurfaceView) surfaceView;
            mGLSurfaceView.onResume();
        } else if (surfaceView instanceof GLTextureView) {
            GLTextureView mGLTextureView = (GLTextureView) surfaceView;
            mGLTextureView.onResume();
        }
    }

    /**
     * Set the visibility state of both this view and its surface.
     *
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The child is shown or hidden together with this layout, so its surface follows the
        // layout's visibility.
        surfaceView.setVisibility(visibility);
    }

    /**
     * @param onTop determines whether this view's surface is placed on top of its window.
     *              The default is to place it behind the window.
     */
    public void setZOrderOnTop(boolean onTop) {
        // Only a GLSurfaceView child is reordered; with a GLTextureView child this call does
        // nothing.
        if (surfaceView instanceof GLSurfaceView) {
            GLSurfaceView mGLSurfaceView = (GLSurfaceView) surfaceView;
            mGLSurfaceView.setZOrderOnTop(onTop);
        }
    }

    /**
     * @param onTop determines whether this view's surface is placed on top of its window.
     *              The default is to place it behind the window.
     */
    public void setZOrderMediaOverlay(boolean onTop) {
        // As with setZOrderOnTop, only a GLSurfaceView child is affected.
        if (surfaceView instanceof GLSurfaceView) {
            GLSurfaceView mGLSurfaceView = (GLSurfaceView) surfaceView;
            mGLSurfaceView.setZOrderMediaOverlay(onTop);
        }
    }

    private class GPUImageGLTextureView extends GLTextureView {
        public GPUImageGLTextureView(Context context) {
            super(context);
        }

        public GPUImageGLTextureView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // forceSize is read from the outer view on each measure, so a new value takes effect
            // at the next layout pass.
            if (forceSize != null) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(forceSize.width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(forceSize.height, MeasureSpec.EXACTLY);

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    private class GPUImageGLSurfaceView extends GLSurfaceView {
        public GPUImageGLSurfaceView(Context context) {
            super(context);
        }

        public GPUImageGLSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (forceSize != null) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(forceSize.width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(forceSize.height, MeasureSpec.EXACTLY);

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Width and height pair in pixels, used as forceSize for exact child measurement.
     */
    public static class Size {
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
