/*
 * Runs legacy Camera preview through a GSVideoProcess. It binds the camera to a SurfaceTexture
 * shared with the renderer and passes each preview-callback byte array on, sized by the stored
 * preview size. Filtered frames come back through onSendData and leave through sendOpenGlYuvData.
 * toStartPreview sets up the camera before the processor starts its send thread. caculateRotate
 * derives rotation and mirroring from cameraInfo and the display.
 */
package com.gensee.view.beauty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.view.Surface;

import com.gensee.view.VideoCameraCapture;

import java.io.IOException;
import java.util.Calendar;

class GSVideoCapture extends VideoCameraCapture implements GSVideoProcess.OnSendDataListener, IGSVideoCapture{
	private static final String TAG = "GSVideoCapture";
	private GSVideoProcess videoProcess;
	/**
	 * Set only in setUpSurfaceTexture, before callbacks are registered. While it is null,
	 * onPreviewFrame drops frames, because the byte array alone carries no width or height.
	 */
	private Camera.Size previewSize;
	
	public GSVideoCapture(Context context, IGSLocalVideoViewImp view) {
        videoProcess = new GSVideoProcess(context, view);
        videoProcess.setOnSendDataListener(this);
	}

	@Override
	public void releaseGlViewRender() {
		videoProcess.releaseGlViewRender();
	}

	@Override
	public void setVideoDataPng(Bitmap bitmap) {
		videoProcess.setVideoDataPng(bitmap);
	}

	@Override
	public void setVideoDataPng(Bitmap bitmap, int watX, int watY, int hViewWidth, int hViewHeight) {
		videoProcess.setVideoDataPng(bitmap, watX, watY, hViewWidth, hViewHeight);
	}

	@Override
	public void initTextureRender(SurfaceTexture surfaceTexture, int width, int height) {
		videoProcess.initTextureRender(surfaceTexture, width, height);
	}

	@Override
	public void changeSizeTextureRender(int width, int height) {
		videoProcess.changeSizeTextureRender(width, height);
	}

	@Override
	public void releaseTextureRender() {
		videoProcess.releaseTextureRender();
	}

	@Override
	public void switchBeauty(boolean beauty) {
		videoProcess.switchBeauty(beauty);
	}

	@Override
	protected void caculateRotate() {
		Context context = captureCallBack.getContext();
		int rotate = 0;
		// An Activity context folds in the display rotation. Otherwise cameraInfo.orientation is
		// used, unless orientation is 2 or 12, where rotate stays 0.
		if (context instanceof Activity){
			rotate = getCameraOrientation(((Activity)context), cameraInfo);
		}else {
			if (2 != orientation && 12 != orientation){
				rotate = cameraInfo.orientation;
			}
		}
		boolean flip = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

		videoProcess.caculateRotate(flip, rotate, orientation);
	}

	long nTime1 = Calendar.getInstance().getTimeInMillis();
	int nFrameCount = 0;
	long nFrameCountTime = Calendar.getInstance().getTimeInMillis();
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (null != previewSize){
			videoProcess.notifyData(data, previewSize.width, previewSize.height);
		}
	}


	/**
	 * The texture is handed to the renderer before the camera draws into it. previewSize is read
	 * before the preview callback is registered, so callbacks normally find a size. If
	 * setPreviewTexture throws, the stack trace is printed, the error is passed on to the caller,
	 * no callback is set and the preview does not start.
	 */
	private void setUpSurfaceTexture(Camera camera){
		try {
			SurfaceTexture surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
			videoProcess.setSurfaceTexture(surfaceTexture);
			camera.setPreviewTexture(surfaceTexture);
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void toStartPreview(Camera camera, int previewFps) throws Exception {
		// Camera setup runs first, so if it throws, the processor neither requests a render nor
		// starts its send thread.
		setUpSurfaceTexture(camera);
		videoProcess.toStartPreview(videoParam);
	}

	/**
	 * Same formula as the Camera2 path, reading CameraInfo instead. A back camera at 90 with the
	 * display at 0 gives (90 - 0 + 360) % 360 = 90. A front camera at 270 with the display at 180
	 * gives (270 + 180) % 360 = 90.
	 */
	private int getCameraOrientation(Activity context, Camera.CameraInfo cameraInfo) {
		int degrees = 0;
		int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		int result;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			result = (cameraInfo.orientation + degrees) % 360;
		}else {
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}
		return result;
	}

	@Override
	public void onSendData(byte[] data, int width, int height) {
		sendOpenGlYuvData(data, width, height);
	}

	@Override
	public boolean releaseCamera() {
        // The camera is released first, then the processor clears queued draw work and requests a
        // render.
        boolean ret = super.releaseCamera();
        videoProcess.release();
        return ret;
	}
}
