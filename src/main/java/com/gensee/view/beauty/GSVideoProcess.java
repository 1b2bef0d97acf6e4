/*
 * Drives the filter pipeline used by both capture classes. A GPUImageRenderer draws through a
 * FilterSetting, a GPUFilterDataRead acts as the renderer's data-prepare listener, and either a
 * GSGlSurfaceView or a TextureViewRender shows the result. Camera bytes enter at notifyData, and
 * onDataNotifyListener asks the view to redraw. The data reader returns output through onSendData
 * to the registered listener. toStartPreview starts the send thread that releaseTextureRender
 * stops, and changeSizeTextureRender needs initTextureRender first.
 */
package com.gensee.view.beauty;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.gensee.beauty.GPUFilterDataRead;
import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.PixelBuffer;
import com.gensee.beauty.TextureViewRender;
import com.gensee.beauty.filter.FilterSetting;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.VideoParam;

public class GSVideoProcess implements GPUFilterDataRead.OnPrepareDataSendListener{
	private static final String TAG = "GSVideoProcess";
   
    private GPUImageRenderer mRenderer;
    private GPUImageRenderer.ScaleType mScaleType = GPUImageRenderer.ScaleType.CENTER_CROP;
	private IGSLocalVideoViewImp mLocalVideoViewImp;
	private TextureViewRender mTextureViewRender;

    private FilterSetting mFilterSetting;
    /**
     * Set only by initTextureRender. With a GL surface view they stay 0, so setVideoDataPng skips
     * resolving the watermark position.
     */
    private int nViewWidth;
    private int nViewHeight;
	private GPUFilterDataRead mGpuFilterDataRead;
	private OnSendDataListener onSendDataListener;
	private Context mContext;
	public void setOnSendDataListener(OnSendDataListener onSendDataListener) {
		this.onSendDataListener = onSendDataListener;
	}
	
	/**
	 * For a GL surface view the redraw request is queued onto its GL thread. Otherwise it goes
	 * through TextureViewRender, which exists only after initTextureRender, and the request is
	 * logged and skipped when that is missing.
	 */
	private GPUImageRenderer.OnDataNotifyListener onDataNotifyListener = new GPUImageRenderer.OnDataNotifyListener() {
        @Override
        public void onNotifyData() {
			if (null != mLocalVideoViewImp){
				if (mLocalVideoViewImp instanceof GSGlSurfaceView){
					((GSGlSurfaceView)mLocalVideoViewImp).queueEvent(new Runnable() {
						@Override
						public void run() {
							((GSGlSurfaceView)mLocalVideoViewImp).requestRender();
						}
					});
				}else if (null != mTextureViewRender){
					mTextureViewRender.requestRender();
				}else {
					GenseeLog.w(TAG, " onNotifyData mTextureViewRender is null");
				}
			}else {
				GenseeLog.w(TAG, " onNotifyData view is null");
			}
        }
    };

    public void releaseGlViewRender(){
    	if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
    		((GSGlSurfaceView)mLocalVideoViewImp).queueEvent(new Runnable() {
				@Override
				public void run() {
					mRenderer.destroy();
					((GSGlSurfaceView)mLocalVideoViewImp).requestRender();
				}
			});
		}
	}


	/**
	 * The bitmap goes to both the on-screen filter and the data reader. Its position is resolved
	 * now only if the view size is known; otherwise initTextureRender resolves it later.
	 */
	public void setVideoDataPng(Bitmap cusBmp) {
		mFilterSetting.setVideoDataPng(cusBmp);
		if(nViewWidth > 0 && nViewHeight > 0){
			mFilterSetting.resolveVideoDataPng(nViewWidth, nViewHeight);
		}
		mGpuFilterDataRead.setVideoDataPng(cusBmp);
	}

	public void setVideoDataPng(Bitmap cusBmp, int watX, int watY, int hViewWidth, int hViewHeight) {
		mFilterSetting.setVideoDataPng(cusBmp, watX, watY);
		if(nViewWidth > 0 && nViewHeight > 0){
			mFilterSetting.resolveVideoDataPng(nViewWidth, nViewHeight);
		}
		mGpuFilterDataRead.setVideoDataPng(cusBmp, hViewWidth, hViewHeight);
	}

    /**
     * Needs mGpuFilterDataRead to exist already, because the renderer takes it as its data-prepare
     * listener.
     */
    private void init() {
		mFilterSetting = new FilterSetting();
		mRenderer = new GPUImageRenderer(mFilterSetting.getFilter());
		mFilterSetting.setRenderer(mRenderer);
		mRenderer.setOnDataPrepareListener(mGpuFilterDataRead);
        mRenderer.setOnDataNotifyListener(onDataNotifyListener);

		if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
			setGLSurfaceView((GLSurfaceView) mLocalVideoViewImp);
		}
    }

	/**
	 * A replaced surface reuses the existing TextureViewRender. The size is recorded so later
	 * watermark calls can resolve their position.
	 */
	public void initTextureRender(SurfaceTexture surfaceTexture, int width, int height){
		if(null != mTextureViewRender){
			mTextureViewRender.updateSurfaceTexture(surfaceTexture, width, height);
		}else{
			mTextureViewRender = new TextureViewRender(surfaceTexture, width, height, mRenderer);
		}

		mFilterSetting.resolveVideoDataPng(width, height);
		nViewWidth = width;
		nViewHeight = height;
	}

	public void changeSizeTextureRender(int width, int height){
    	mTextureViewRender.surfaceChange(width, height);
	}

	public void releaseTextureRender(){
    	if(null != mTextureViewRender){
    		mTextureViewRender.release();
    	}
    	if(null != mGpuFilterDataRead){
			mGpuFilterDataRead.releaseSendThread();
		}
    	mFilterSetting.release();
	}

	public void switchBeauty(boolean isBeauty){
		mGpuFilterDataRead.switchBeauty(isBeauty);
		mFilterSetting.switchBeauty(isBeauty);
	}
	
	private void setGLSurfaceView(GLSurfaceView glSurfaceView) {
		glSurfaceView.setEGLContextClientVersion(2);
		// 8 bits per RGBA channel, 16-bit depth and no stencil, matching the RGBA_8888 holder
		// format.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		glSurfaceView.setRenderer(mRenderer);
		// Frames are drawn only on requestRender, which is why the notify listener and the preview
		// methods request renders explicitly.
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		glSurfaceView.requestRender();
	}
	
    private boolean supportsOpenGLES2(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

	private boolean supportsOpenGLES3(final Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		boolean support = configurationInfo.reqGlEsVersion >= 0x30000;
		GenseeLog.w(TAG, "supportsOpenGLES3 = " + support);
		return support;
	}
    
    public GSVideoProcess(Context context, IGSLocalVideoViewImp localVideoViewImp){
    	mContext = context;
    	mLocalVideoViewImp = localVideoViewImp;
    	if (!supportsOpenGLES2(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
    	mGpuFilterDataRead = new GPUFilterDataRead();
    	mGpuFilterDataRead.setOnPrepareDataSendListener(this);
		// The flag is static, so the most recently built processor sets it for every PixelBuffer.
		PixelBuffer.isSupportGLES3 = supportsOpenGLES3(context);
    	init();
    }
    
	/**
	 * Example: caRotation 90 with a front lens gives ROTATION_90 with a vertical flip and no
	 * horizontal flip, while 180 keeps the horizontal flip. Any value other than 0, 90, 180 or 270
	 * gives NORMAL with no flips.
	 */
	public void caculateRotate(boolean flip, int caRotation, int orientation) {
		Rotation rotation = Rotation.NORMAL;
		boolean flipVertical = false;
		// At 90 and 270 degrees the mirroring moves to the other axis
		switch (caRotation) {
			case 0:
				break;
			case 90:
				rotation = Rotation.ROTATION_90;
				flipVertical = flip;
				flip = false;
				break;
			case 180:
				rotation = Rotation.ROTATION_180;
				break;
			case 270:
				rotation = Rotation.ROTATION_270;
				flipVertical = flip;
				flip = false;
				break;
			default:
				flip = false;
		}
		mRenderer.setRotationCamera(rotation, flip, flipVertical);
		if(null!= mGpuFilterDataRead){
			mGpuFilterDataRead.setOrientation(orientation);
		}
	}

	/**
	 * Drops draw tasks still queued on the renderer, then requests a render from whichever view is
	 * attached.
	 */
	public void release(){
		if (null != mRenderer){
			mRenderer.clearRunOnDraw();
		}
		if (null != mLocalVideoViewImp){
			if (mLocalVideoViewImp instanceof GSGlSurfaceView){
				((GSGlSurfaceView)mLocalVideoViewImp).requestRender();
			}else if (mLocalVideoViewImp instanceof GSTextureView){
				if (null != mTextureViewRender){
					mTextureViewRender.requestRender();
				}else {
					GenseeLog.w(TAG, " toStartPreview mTextureViewRender is null");
				}
			}
		}
	}

	@Override
	public void onSendData(byte[] data, int width, int height) {
		if(null != onSendDataListener){
			onSendDataListener.onSendData(data, width, height);
		}
	}

	public void notifyData(byte[] data, int width, int height){
		if (null == data) {
			return;
		}
		mRenderer.notifyData(data, width, height);
	}
	public void setSurfaceTexture(SurfaceTexture surfaceTexture){
		mRenderer.setSurfaceTexture(surfaceTexture);
	}
	/**
	 * Requests an initial render, then starts the send thread before handing it the video
	 * parameters.
	 */
	public void toStartPreview(VideoParam videoParam){

		if (null != mLocalVideoViewImp){
			if (mLocalVideoViewImp instanceof GSGlSurfaceView){
				((GSGlSurfaceView)mLocalVideoViewImp).requestRender();
			}else if (mLocalVideoViewImp instanceof GSTextureView){
				if (null != mTextureViewRender){
					mTextureViewRender.requestRender();
				}else {
					GenseeLog.w(TAG, " toStartPreview mTextureViewRender is null");
				}
			}
		}

		if (null != mGpuFilterDataRead){
			mGpuFilterDataRead.startSendThread();
			mGpuFilterDataRead.setVideoParam(videoParam);
		}
	}

	public interface OnSendDataListener{
    	void onSendData(byte[] data, int width, int height);
	}
}
