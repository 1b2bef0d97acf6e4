package com.gensee.view.beauty;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/**
 * The beauty and logo side of a capture, as GSLocalVideoView drives it.
 */
interface IGSVideoCapture {

    void releaseGlViewRender();

    void setVideoDataPng(Bitmap bitmap);

    void setVideoDataPng(Bitmap bitmap, int watX, int watY, int hViewWidth, int hViewHeight);

    void initTextureRender(SurfaceTexture surfaceTexture, int width, int height);

    void changeSizeTextureRender(int width, int height);

    void releaseTextureRender();

    void switchBeauty(boolean beauty);
}
