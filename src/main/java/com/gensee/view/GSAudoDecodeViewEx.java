/*
 * Video view that shows decoded frames on a TextureView, with a placeholder ImageView stacked
 * above it. When the TextureView's SurfaceTexture becomes available, a ViDecoder is bound to a
 * Surface wrapping it. onReceiveFrame drops buffers whose length matches a padded
 * 2-bytes-per-pixel frame, hides the placeholder on a parameter-set NAL unit, and hands the rest
 * to the decoder. The decoder reports each decoded size through onDecodeData, and a new size, like
 * a new view size, re-lays the TextureView out by renderMode. The decoder and Surface are released
 * when the texture is destroyed.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.media.IVideoIndication;
import com.gensee.media.OnVideoDecodeListener;
import com.gensee.media.ViDecoder;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

public class GSAudoDecodeViewEx extends RelativeLayout implements IVideoIndication, OnVideoDecodeListener, TextureView.SurfaceTextureListener {
    private final static String TAG = "GSAudoDecodeViewEx";
    /**
     * The default mode fits the whole frame inside the view and keeps its aspect ratio.
     */
    private RenderMode renderMode = RenderMode.RM_ADPT_XY;
    private TextureView mTextureView;
    private RelativeLayout.LayoutParams  lpTextureView;
    private ImageView ivDefault;
    /**
     * Never reassigned here, so the decoder is registered and fed with id 0.
     */
    private long viewId = 0;
    /**
     * Last decoded frame size, 0 until the first onDecodeData. It is used to detect resolution
     * changes and is reused by onSizeChanged.
     */
    private int nVideoWidth, nVideoHeight;

    private ViDecoder mViDecoder;
    private Surface mSurface;

    public GSAudoDecodeViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GSAudoDecodeViewEx(Context context) {
        this(context, null);
    }

    public GSAudoDecodeViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        setGravity(Gravity.CENTER);

        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        // The texture goes in first, and later addTextureView calls insert it at index 0, so the
        // placeholder always draws on top of the video.
        addTextureView();
        ivDefault = new ImageView(getContext());
        LayoutParams lpDefault = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(ivDefault, lpDefault);

    }

    private void addTextureView() {
        if (mTextureView != null) {
            // addView throws if the child still has a parent, so the texture is detached first.
            // Detaching also shows the placeholder.
            if (mTextureView.getParent() != null) {
                removeTextureView();
            }
            if (lpTextureView == null) {
                lpTextureView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lpTextureView.addRule(CENTER_IN_PARENT);
            }
            addView(mTextureView, 0, lpTextureView);
        }
    }

    private void removeTextureView(){
        // The placeholder covers the area whenever no texture is attached.
        ivDefault.setVisibility(VISIBLE);
        if (mTextureView != null && mTextureView.getParent() != null) {
            removeView(mTextureView);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new decoder and Surface are made for each SurfaceTexture lifetime. The fields are set
        // only after the decoder has its surface and listener.
        Surface textureSurface = new Surface(surface);
        ViDecoder decoder = new ViDecoder();
        decoder.setSurface(textureSurface);
        decoder.setDecodeListener(viewId, this);

        // The placeholder stays up until onReceiveFrame sees an SPS or PPS unit.
        ivDefault.setVisibility(VISIBLE);
        mViDecoder = decoder;
        mSurface = textureSurface;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        GenseeLog.d("GSAutoDecodeView onSurfaceTextureSizeChanged width = " + width + " heigth = " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Assumes onSurfaceTextureAvailable ran first. Returning true lets the TextureView release
        // the SurfaceTexture itself.
        mViDecoder.release();
        mViDecoder = null;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onDecodeData(byte[] buf, final int width, final int height) {
        // Relayout happens only on a size change; e.g. the first 640x360 frame differs from the
        // initial 0x0. post moves the relayout onto the view's UI thread, where layout params may
        // be changed.
        if (nVideoWidth != width || nVideoHeight != height) {
            nVideoWidth = width;
            nVideoHeight = height;
            post(new Runnable() {
                @Override
                public void run() {
                    calculateSurfaceViewSize(width, height, getWidth(), getHeight());
                }
            });
        }
    }

    /**
     * vWidth/vHeight are the video size and vwidth/vheight the view size. Returns early until a
     * frame has been decoded.
     */
    private void calculateSurfaceViewSize(int vWidth, int vHeight, int vwidth, int vheight) {
        if (vWidth <= 0 || vHeight <=0) {
            return;
        }
        int height = 0;
        int width = 0;
        int leftMargin = 0;
        int rightMargin = 0;
        int topMargin = 0;
        int bottomMargin = 0;

        float scaleWidth = vwidth / (float) vWidth;
        float scaleHeight = vheight / (float) vHeight;

        // Example with view 1080x1920 and video 640x360, giving scales 1.6875 and 5.333. FILL_XY
        // gives 1080x1920. ADPT_XY takes the smaller scale for 1080x607. FILL_CENTER_CROP takes
        // the larger for 3413x1920 with side margins of -1166. CENTER keeps 640x360 with margins
        // of 220 and 780.
        switch (renderMode) {
            case RM_FILL_XY:
                width = vwidth;
                height = vheight;
                break;

            case RM_ADPT_XY:
                float minValue = Math.min(scaleWidth, scaleHeight);
                width = (int) (vWidth * minValue);
                height = (int) (vHeight * minValue);
                break;

            case RM_FILL_CENTER_CROP:
                float maxValue = Math.max(scaleWidth, scaleHeight);
                width = (int) (vWidth * maxValue);
                height = (int) (vHeight * maxValue);
                leftMargin = rightMargin = (vwidth - width) / 2;
                topMargin = bottomMargin = (vheight - height) / 2;
                break;

            case RM_CENTER:
                width = vWidth;
                height = vHeight;
                leftMargin = rightMargin = (vwidth - vWidth) / 2;
                topMargin = bottomMargin = (vheight - vHeight) / 2;
                break;

            // Any other mode leaves the size at 0x0.
            default:
                break;
        }
        // Reads the params actually attached, so the cached lpTextureView is the object that later
        // re-adds reuse.
        lpTextureView = (LayoutParams) mTextureView.getLayoutParams();
        lpTextureView.width = width;
        lpTextureView.height = height;
        lpTextureView.leftMargin = leftMargin;
        lpTextureView.rightMargin = rightMargin;
        lpTextureView.topMargin = topMargin;
        lpTextureView.bottomMargin = bottomMargin;
        lpTextureView.addRule(CENTER_IN_PARENT);
        mTextureView.setLayoutParams(lpTextureView);
    }

    /**
     * Rounds each dimension up to a multiple of 16 and compares the length with 2 bytes per pixel.
     * For 640x360 the height pads to 368, so a 471040-byte buffer matches.
     */
    private boolean isRBG565(int length, int width, int height) {
        int w1 = width;
        if (width % 16 != 0) {
            w1 += 16 - (width % 16);
        }
        int h1 = height;
        if (height % 16 != 0) {
            h1 += 16 - (height % 16);
        }

        return length == (w1 * h1 * 2);
    }

    public void onReceiveFrame(byte[] buf, final int width, final int height) {
        if (isRBG565(buf.length, width, height)) {
            GenseeLog.d("GSAutoDecodeView", "onReceiveFrame rgb565 data, will be return");
            return;
        }

        // Reads the low five bits of byte 4 as an H.264 NAL type following a four-byte start code,
        // where 7 is SPS and 8 is PPS. A buffer shorter than five bytes would throw here.
        int idIndex = 4;
        if ((buf[idIndex] & 0x1f) == 7//sps
                || ((buf[idIndex] & 0x1f) == 8)) {
            // The visibility check avoids posting once the placeholder is gone. The change itself
            // is posted to run on the UI thread.
            if (ivDefault.getVisibility() != View.GONE) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ivDefault.setVisibility(View.GONE);
                    }
                });
            }
        }
        // A local copy, so the null check and the call see the same decoder even if the texture is
        // destroyed between them. With no decoder the frame is dropped.
        ViDecoder decoder = mViDecoder;
        if (decoder != null) {
            decoder.decode(viewId, buf, width, height, 0);
        }
    }

    /**
     * 渲染视频时的参数
     *
     * @param videoData
     */
    public void onReceiveFrame(VideoData videoData) {
        byte[] buf = videoData.getData();
        int width = videoData.getWidth();
        int height = videoData.getHeight();
        onReceiveFrame(buf, width, height);
    }

    @Override
    public void renderDefault() {
        removeTextureView();
        addTextureView();
    }

    /**
     * 设置可见性
     */
    public void setVisibility(int visibility) {
        // Only a real change acts: GONE detaches the texture, VISIBLE reattaches it, and INVISIBLE
        // just hides it while it stays attached. The container's own visibility is always set.
        if (mTextureView.getVisibility() != visibility) {
            mTextureView.setVisibility(visibility);
            if (visibility == View.GONE) {
                removeTextureView();
            } else if (visibility == View.VISIBLE) {
                addTextureView();
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * 设置视屏开始之前和结束时的默认背景
     *
     * @param resId
     */
    public void setDefaultImg(int resId) {
        ivDefault.setBackgroundResource(resId);
    }

    public void setDefaultImgDrawable(int bgColor, int resId, ImageView.ScaleType scaleType) {
        // Unlike setDefaultImg, this sets the image content and scale type, with the colour as
        // background.
        ivDefault.setBackgroundColor(bgColor);
        ivDefault.setImageResource(resId);
        ivDefault.setScaleType(scaleType);
    }

    public void setRenderMode(RenderMode renderMode) {
        // Applied at the next relayout, which follows a view or decoded-size change, not
        // immediately.
        this.renderMode = renderMode;
    }

    @Override
    protected void onSizeChanged(final int width, final int height, int w, int h) {
        // Here width and height are the new size and w, h the old one. The relayout runs 50 ms
        // later with the last decoded size and is skipped if none has arrived.
        super.onSizeChanged(width, height, w, h);
        postDelayed(new Runnable() {
            public void run() {
                calculateSurfaceViewSize(nVideoWidth, nVideoHeight, width, height);
            }
        }, 50);
    }
}
