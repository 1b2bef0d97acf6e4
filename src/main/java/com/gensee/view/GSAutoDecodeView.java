/*
 * Video view that renders decoded frames on a SurfaceView, with a placeholder ImageView stacked on
 * top. The holder callbacks create a ViDecoder bound to the surface and release it on destruction.
 * Between those callbacks, onReceiveFrame filters incoming buffers, hides the placeholder on a
 * parameter-set NAL unit and passes data to the decoder. Decoded sizes come back through
 * onDecodeData, and a new size, like a new view size, rescales the SurfaceView to fit inside the
 * view with its aspect ratio kept.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.media.IVideoIndication;
import com.gensee.media.OnVideoDecodeListener;
import com.gensee.media.ViDecoder;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.List;

public class GSAutoDecodeView extends RelativeLayout implements IVideoIndication, OnVideoDecodeListener, SurfaceHolder.Callback {
    private final static String TAG = "GSAutoDecodeView";
    private SurfaceView mSurfaceView;
    private ImageView ivDefault;
    private long viewId = 0;
    private ViDecoder mViDecoder;
    private int nVideoWidth, nVideoHeight;
    private List<VideoData> cacheQueue = new ArrayList<VideoData>();

    public GSAutoDecodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public GSAutoDecodeView(Context context) {
        this(context, null);
    }

    public GSAutoDecodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Only this constructor sets viewId. The one-argument form chains here, but a direct
        // three-argument call leaves it at 0.
        viewId = hashCode();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // One decoder per surface lifetime, stored only after it has its surface and listener.
        ViDecoder decoder = new ViDecoder();
        decoder.setSurface(holder.getSurface());
        decoder.setDecodeListener(viewId, this);
        GenseeLog.d(TAG, "surfaceCreated cacheQueue size = " + cacheQueue.size());

        // The placeholder stays up until onReceiveFrame sees an SPS or PPS unit.
        ivDefault.setVisibility(VISIBLE);
        mViDecoder = decoder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GenseeLog.d("GSAutoDecodeView surfaceChanged width = " + width + " heigth = " + height);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Assumes surfaceCreated ran before. Frames arriving after this find no decoder and are
        // dropped.
        mViDecoder.release();
        mViDecoder = null;
    }

    private boolean isRBG565(int length, int width, int height) {
        int w1 = width;
        if (width % 16 != 0) {
            w1 += 16 - (width % 16);
        }
        int h1 = height;
        if (height % 16 != 0) {
            h1 += 16 - (height % 16);
        }

        // Width and height are rounded up to multiples of 16, then compared at 2 bytes per pixel.
        // 1280x720 needs no padding, so a 1843200-byte buffer is skipped.
        return length == (w1 * h1 * 2);
    }

    @Override
    public void onReceiveFrame(byte[] buf, final int width, final int height) {
        if (isRBG565(buf.length, width, height)) {
            GenseeLog.d(TAG, "onReceiveFrame rgb565 data, will be return");
            return;
        }

        int idIndex = 4;
        // Byte 4 after a four-byte start code is the H.264 NAL header, where type 7 is SPS and 8
        // is PPS. A buffer under five bytes would throw.
        if ((buf[idIndex] & 0x1f) == 7//sps
                || ((buf[idIndex] & 0x1f) == 8)) {
            if (ivDefault.getVisibility() != View.GONE) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ivDefault.setVisibility(View.GONE);
                    }
                });
            }
        }

        // A local copy, so a decoder nulled by surfaceDestroyed cannot fail the call after the
        // check.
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

    private void init() {
        setBackgroundColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        mSurfaceView = new SurfaceView(getContext());
        LayoutParams lpSurface = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpSurface.addRule(CENTER_IN_PARENT);
        addView(mSurfaceView, lpSurface);

        ivDefault = new ImageView(getContext());
        LayoutParams lpDefault = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added after the SurfaceView so the placeholder draws above it.
        addView(ivDefault, lpDefault);

        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // The surface is requested in RGB_565 pixel format.
        holder.setFormat(PixelFormat.RGB_565);
    }

    /**
     * 设置视屏开始之前和结束时的默认背景
     *
     * @param resId
     */
    public void setDefaultImg(int resId) {
        ivDefault.setBackgroundResource(resId);
    }

    @Override
    protected void onSizeChanged(final int width, final int height, int w, int h) {
        super.onSizeChanged(width, height, w, h);
        // Runs 50 ms later with the last decoded size and is skipped until a frame has been
        // decoded.
        postDelayed(new Runnable() {
            public void run() {
                calculateSurfaceViewSize(nVideoWidth, nVideoHeight, width, height);
            }
        }, 50);
    }

    private void calculateSurfaceViewSize(int vwidth, int vheight, int width, int height) {
        if (vwidth <= 0 || vheight <=0) {
            return;
        }

        // Here vwidth/vheight are the video size and width/height the view size. It only fits
        // inside: a view of 1920x1080 and a video of 640x480 give scales 3 and 2.25, so the
        // smaller yields 1440x1080, centred.
        float scaleWidth = (float) width / (float) vwidth;
        float scaleHeight = (float) height / (float) vheight;
        float minValue = Math.min(scaleWidth, scaleHeight);
        int newWidth = (int) (vwidth * minValue);
        int newHeight = (int) (vheight * minValue);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        layoutParams.addRule(CENTER_IN_PARENT);
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * 设置可见性
     */
    public void setVisibility(int visibility) {
        // Only the SurfaceView's visibility is mirrored, and the SurfaceView is never detached.
        if (mSurfaceView.getVisibility() != visibility) {
            mSurfaceView.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void renderDefault() {
        // Hides and re-shows the surface in one call; the placeholder is not touched here.
        mSurfaceView.setVisibility(GONE);
        mSurfaceView.setVisibility(VISIBLE);
    }

    @Override
    public void onDecodeData(byte[] buf, final int width, final int height) {
        // Relayout happens only when the decoded size differs from the last one. post runs it on
        // the UI thread with the view's current size.
        if (nVideoWidth != width || nVideoHeight != height) {
            nVideoWidth = width;
            nVideoHeight = height;
            post(new Runnable() {
                @Override
                public void run() {
                    calculateSurfaceViewSize(width, height, GSAutoDecodeView.this.getWidth(), GSAutoDecodeView.this.getHeight());
                }
            });
        }
    }
}
