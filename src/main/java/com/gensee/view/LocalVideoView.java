/*
 * Opens a device camera, shows its YV12 preview on this surface and hands every preview frame,
 * with the current VideoParam, to the room's video event handler. open() posts to the UI thread,
 * which stores the requested size and camera index and then runs release, open (chosen index, the
 * single camera, or the first front camera that opens), rotation and preview start. The surface
 * callbacks keep mHolder current, and surfaceDestroyed releases the camera. mPreviewRunning,
 * cameraIndex and cameraInfo are shared by opening, switching, rotation and preview restarts,
 * while cameraLock serialises Camera.open and release.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gensee.room.RTRoom;
import com.gensee.utils.GenseeLog;
import com.gensee.video.AbsVideoBase;
import com.gensee.videoparam.VideoParam;

import java.util.List;

public class LocalVideoView extends SurfaceView implements
SurfaceHolder.Callback, Camera.PreviewCallback
{
	private SurfaceHolder mHolder;

	private static final String TAG = "LocalVideoHolder";
	/**
	 * 1 turns the display by 90 degrees and tags frames with a rotation; 2 means no rotation.
	 */
	private int orientation = 2;
	Object cameraLock = new Object();
	private Camera mCamera = null;
    /**
     * releaseCamera leaves this flag set, so surfaceCreated can reopen the camera when the surface
     * comes back; only closeCamera clears it.
     */
    private boolean mPreviewRunning = false;
    private int mWidth = 0;
    private int mHeight = 0;
	/**
	 * -1 means no camera chosen yet, so initCamera picks one.
	 */
	private int cameraIndex = -1;
	/**
	 * Filled by Camera.getCameraInfo for the camera about to be used; caculateRotate reads its
	 * facing.
	 */
	private Camera.CameraInfo cameraInfo;
	private VideoParam videoParam;


	public LocalVideoView(Context context)
	{
		this(context, null);
	}

	public LocalVideoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public LocalVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		SurfaceHolder mSurfaceHolder = getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraInfo = new Camera.CameraInfo();
		mSurfaceHolder.addCallback(this);
	}


	/**
	 * The preview is restarted at the requested mWidth/mHeight, not at the surface's new width and
	 * height.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{

		if (mCamera != null)
		{
			if (mPreviewRunning)
			{
				mCamera.stopPreview();
			}
			startPreview(mWidth, mHeight, holder);
		} else
		{
			mHolder = holder;
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		mHolder = holder;
		// The surface was destroyed during a session: reopen the camera here, and the following
		// surfaceChanged starts the preview.
		if (mPreviewRunning)
		{
			initCamera(holder);
		}
		GenseeLog.d(TAG, "surfaceCreated ");
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		releaseCamera();
		mHolder = null;
		GenseeLog.d(TAG, "surfaceDestroyed ");
	}

	/**
	 * Among sizes whose width/height ratio is within 0.05 of w/h, takes the one whose height is
	 * closest to h. Example: for 640x480 (1.333), 1280x720 (1.778) is skipped and 640x480 wins
	 * with difference 0.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
	{
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;

		final double ASPECT_TOLERANCE = 0.05;

		double targetRatio = (double) w / h;

		double minDiff = Double.MAX_VALUE;

		for (Camera.Size size : sizes)
		{
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - h) < minDiff)
			{
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		// no size matches the aspect ratio: take the closest height
		if (optimalSize == null)
		{
			minDiff = Double.MAX_VALUE;

			for (Camera.Size size : sizes)
			{
				if (Math.abs(size.height - h) < minDiff)
				{
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}

		return optimalSize;
	}


	/**
	 * The frame is passed as delivered, and videoParam.rotate carries the rotation set by
	 * caculateRotate.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		((AbsVideoBase)RTRoom.getIns().getVideoEvent()).sendVideoData(data, videoParam);
	}

	/**
	 * With orientation 1, front-camera frames get 90 and back-camera frames 270; otherwise 0.
	 * cameraInfo must already describe the camera in use.
	 */
	private void caculateRotate()
	{
		if(orientation == 1 )
		{
			if(Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing )
			{
				videoParam.rotate = 90;
			}else{
				videoParam.rotate = 270;
			}
			
		}else
		{
			videoParam.rotate = 0;
		}
	}
	
	public boolean isCameraSwitchEnable()
	{
		return Camera.getNumberOfCameras() > 1;
	}
	
	/****
	 * 用来实现camera 切换
	 * 
	 * */
	public void doCameraSwitch()
	{
		if(!mPreviewRunning)
		{
			GenseeLog.w("this divice didn't open camera");
		} else {
			int cameraNum = Camera.getNumberOfCameras();
			if (cameraNum < 2) {
				GenseeLog.w("this divice can't switch camera");
			} else {
				releaseCamera();
				// Cycles through cameras: index 1 of 2 becomes 0, and -1 becomes 0.
				int curIndex = (cameraIndex + 1) % cameraNum;
				Camera.getCameraInfo(curIndex, cameraInfo);
				caculateRotate();
				mCamera = openCamera(curIndex);
				if(mCamera != null){
					if (startPreview(mWidth, mHeight, mHolder))
					{
						// The index moves only when the preview starts; on failure startPreview
						// has already released the camera.
						cameraIndex = curIndex;
					}
				}
			}
		}
	}
	
	private boolean doCameraClose()
	{
		boolean rel = closeCamera();
		return rel;
	}
	
	private boolean closeCamera()
	{
		boolean rel = releaseCamera();
		// Clearing the flag stops surfaceCreated from reopening the camera.
		mPreviewRunning = false;
		
		return rel;
	}
	
	private boolean doCameraOpen()
	{
		releaseCamera();
		// initCamera fills cameraInfo, so the rotation is computed for the camera just opened.
		if (initCamera(mHolder))
		{
			caculateRotate();
			if (startPreview(mWidth, mHeight, mHolder))
			{
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Needs both a holder and an open camera, else returns false. On an exception while binding or
	 * starting, the camera is released and false is returned.
	 */
	private boolean startPreview(int width, int height, SurfaceHolder holder)
	{
		if (holder != null && mCamera != null)
		{
			Camera.Parameters p = mCamera.getParameters();
			List<Camera.Size> ss = p.getSupportedPreviewSizes();
			final Camera.Size optimalSize = getOptimalPreviewSize(ss, width, height);
			p.setPreviewSize(optimalSize.width, optimalSize.height);

			p.setPreviewFormat(ImageFormat.YV12);
			GenseeLog.d(TAG, "optimalSize w =  " + optimalSize.width + " h = "
					+ optimalSize.height);
			mCamera.setParameters(p);

			if (orientation == 1)
			{
				mCamera.setDisplayOrientation(90);
			} else
			{
				mCamera.setDisplayOrientation(0);
			}

			// Registered before startPreview so the first frames already reach onPreviewFrame.
			mCamera.setPreviewCallback(this);

			try
			{
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();

			} catch (Exception ex)
			{

				releaseCamera();
				GenseeLog.e(TAG, "openCamera fail");
				GenseeLog.e(TAG, ex);
				return false;
			}

			mPreviewRunning = true;
			return true;
		}

		return false;
	}

	/***
	 * 
	 * 用来告知privew 的方向情况。
	 * 
	 * @param ortation
	 * 
	 * */
	public void setOrientation(int ortation)
	{
		// Values other than 1 and 2 are ignored. A change during a running preview updates both
		// the frame rotation and the display rotation without restarting.
		int oldOrientation = orientation;
		if (ortation == 1)
		{
			orientation = 1;
		} else if (ortation == 2)
		{
			orientation = 2;
		}

		if (oldOrientation != orientation)
		{
			if (mPreviewRunning && mCamera != null)
			{
				caculateRotate();
				mCamera.setDisplayOrientation(orientation == 1 ? 90 : 0);
			}
		}
	}

	private boolean releaseCamera()
	{
		boolean rel;
		synchronized (cameraLock)
		{
			if (mCamera != null)
			{
				// The callback is removed and the preview stopped only when a preview was started;
				// the method returns true in every case.
				if (mPreviewRunning)
				{
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
				}
				mCamera.release();
			}
			mCamera = null;
			rel = true;
		}

		return rel;
	}

	private boolean initCamera(SurfaceHolder holder)
	{
		// Without a holder no camera is opened and false is returned.
		if (holder != null)
		{
			if (cameraIndex != -1)
			{
				Camera.getCameraInfo(cameraIndex, cameraInfo);
				mCamera = openCamera(cameraIndex);
			} else
			{
				int cameraNum = Camera.getNumberOfCameras();

				// A single camera is opened without recording cameraIndex.
				if (cameraNum == 1)
				{
					Camera.getCameraInfo(0, cameraInfo);
					mCamera = openCamera(0);
				}else {
					// prefer the first front camera that can be opened
					for (int i = 0; i < cameraNum; i++) {
						Camera.getCameraInfo(i, cameraInfo);
						if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
							mCamera = openCamera(i);
							if(mCamera != null){
								cameraIndex = i;
								break;
							}
						}
					}
				}
			}

		}
		GenseeLog.d(TAG, "initCamera mCamera = " + mCamera);
		return mCamera == null ? false : true;
	}

	/**
	 * Returns null when Camera.open throws, for example when another client holds the camera.
	 */
	private Camera openCamera(int i)
	{
		Camera camera = null;
		synchronized (cameraLock)
		{
			try {
				camera = Camera.open(i);
			}catch (RuntimeException e) {
				e.printStackTrace();
				GenseeLog.w(TAG, "openCamera " + e.toString());
			}
		}
		return camera;
	}

	public boolean isHolderCreated()
	{
		return mHolder != null;
	}

	public boolean close()
	{
		return doCameraClose();
	}

	/**
	 * The work runs later on the UI thread, so this always returns false at once. A null param
	 * does nothing, and a cameraIndex of -1 in param keeps the previous choice.
	 */
	public boolean open(final Object param)
	{	
		post(new Runnable() {
			@Override
			public void run() {
				videoParam = (VideoParam)param;
				if(videoParam != null) {
					mHeight = videoParam.height;
					mWidth = videoParam.width;
					cameraIndex = videoParam.cameraIndex != -1 ? videoParam.cameraIndex : cameraIndex;
					doCameraOpen();
				}
			}
		});
		
		return false;
	}

}
