/*
 * Runs Camera2 preview through a GSVideoProcess for filtering and display, and sends the filtered
 * frames on through sendOpenGlYuvData. Raw frames enter at processVideoData and go to the
 * renderer. The processor hands output back through onSendData. View and texture calls pass
 * straight to the processor. caculateRotate turns the camera characteristics and display rotation
 * into a rotation and mirror setting for the processor.
 */
package com.gensee.view.beauty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.view.Surface;

import com.gensee.utils.GenseeLog;
import com.gensee.view.VideoCamera2Capture;

public class GSVideoCamera2Capture extends VideoCamera2Capture implements GSVideoProcess.OnSendDataListener, IGSVideoCapture{
	private static final String TAG = "GSVideoCamera2Capture";
	private GSVideoProcess videoProcess;
	
	public GSVideoCamera2Capture(Context context, IGSLocalVideoViewImp view) {
        // The processor drops output while it has no listener, so this object is registered as
        // soon as the processor is built.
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
		// Without characteristics, neither sensor orientation nor lens facing can be read, so the
		// processor keeps its previous rotation.
		if (null == characteristics){
			return;
		}
		Context context = captureCallBack.getContext();
		int rotate = 0;
		// With an Activity the display rotation is folded in. Otherwise the bare sensor
		// orientation is used, except when orientation is 2 or 12, where rotate stays 0.
		if (context instanceof Activity){
			rotate = getCameraOrientation(((Activity)context));
		}else {
			if (2 != orientation && 12 != orientation){
				rotate = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			}
		}
		boolean flip = characteristics.get(CameraCharacteristics.LENS_FACING)== CameraMetadata.LENS_FACING_FRONT;

		videoProcess.caculateRotate(flip, rotate, orientation);
	}

	/**
	 * Combines the sensor mounting angle with the display rotation. A front sensor at 270 with the
	 * display at 90 gives (270 + 90) % 360 = 0. A back sensor at 90 with the display at 270 gives
	 * (90 - 270 + 360) % 360 = 180. The added 360 keeps the back-camera result non-negative.
	 */
	private int getCameraOrientation(Activity context) { 
        int degrees = 0; 
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) { 
            case Surface.ROTATION_0: degrees = 0; break; 
            case Surface.ROTATION_90: degrees = 90; break; 
            case Surface.ROTATION_180: degrees = 180; break; 
            case Surface.ROTATION_270: degrees = 270; break; 
        }

        if (null == characteristics){
        	GenseeLog.w(TAG, "getCameraOrientation characteristics == null");
        	return degrees;
		}
        int result;
        if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT){
			result = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) + degrees) % 360;
		}else {
			result = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) - degrees + 360) % 360;
		}
        return result; 
	}

	@Override
	protected void processVideoData(byte[] data, int width, int height) {
		videoProcess.notifyData(data, width, height);
	}

	@Override
	protected void toStartPreview() {
		videoProcess.setSurfaceTexture(null);
		videoProcess.toStartPreview(videoParam);
	}

	@Override
	public void onSendData(byte[] data, int width, int height) {
		sendOpenGlYuvData(data, width, height);
	}
	
	@Override
	public boolean releaseCamera() {
        boolean ret = super.releaseCamera();
        videoProcess.release();
        return ret;
	}
}
