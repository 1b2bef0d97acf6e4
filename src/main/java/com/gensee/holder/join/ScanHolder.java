/*
 * Runs a QR-code scanner screen: it opens a camera, shows its preview inside flPreview and feeds
 * preview frames to a ZBar ImageScanner, and it can also scan a picture picked from the gallery.
 * Decoded QR text goes to join.parseScanMessage. The answer comes back through scanParse, which
 * builds JoinParams and calls join.initWithGensee. The atomic flag bTwoCodeScann gates all
 * scanning: it is set while a frame is scanned or a result is handled, and cleared by a failed
 * scan, a dismissed error dialog, onError or onResume. The host must forward onResume, onPause,
 * onStop and onActivityResult, and onResume starts a timer that requests autofocus every 500 ms.
 */
package com.gensee.holder.join;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gensee.entity.JoinParams;
import com.gensee.glive.BaseActivity;
import com.gensee.util.CameraPreview;
import com.gensee.util.DisplayUtils;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanHolder extends JoinHolder implements View.OnClickListener,
		Join.OnScanParseListener {

	static {
		// Loaded when the class is first initialized, so the native library is present before
		// initScan builds the scanner.
		System.loadLibrary("iconv");
	}

	private ImageView ivBack;
	private ImageView ivPhoto;
	private ImageView ivFlash;
	private ImageView ivScan;
	private FrameLayout flPreview;
	private Timer scanTimer;
	private Camera mCamera = null;
	private CameraPreview mPreview;
	// 动态摄像头描述
	private Camera.Size size;
	private ImageScanner scanner;
	/**
	 * True while mPreview is attached to flPreview, so onPause removes the view only once.
	 */
	private boolean previewing = true;
	private boolean bFlashOpen = false;
	/**
	 * When true, preview frames are dropped. It stays true from a QR hit until a dialog is
	 * dismissed, onError runs or onResume resets it, so one code is handled at a time.
	 */
	private AtomicBoolean bTwoCodeScann = new AtomicBoolean(false);

	public ScanHolder(View view) {
		super(view);
		ivBack = (ImageView) view.findViewById(R.id.scan_back_iv);
		ivBack.setOnClickListener(this);

		ivPhoto = (ImageView) view.findViewById(R.id.scan_photo_iv);
		ivPhoto.setOnClickListener(this);

		ivFlash = (ImageView) view.findViewById(R.id.scan_flash_iv);
		ivFlash.setOnClickListener(this);

		ivScan = (ImageView) view.findViewById(R.id.scan_iv);

		flPreview = (FrameLayout) view.findViewById(R.id.cameraPreview);
		// The scanner must exist before previewCb can run. Frames only arrive after onResume
		// creates the preview.
		initScan();

		join.setOnScanParseListener(this);
		
	}

	private void parseScanMessage(final String msg) {
		// Set before the null check, so if join or the activity is missing, scanning stays blocked
		// until onResume clears the flag.
		bTwoCodeScann.set(true);
		if (join == null || getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Offline: an error dialog is shown, and dismissing it reopens scanning. Online: a
				// progress dialog is shown, which scanParse later dismisses.
				if (!GenseeUtils.isNetEnable(getActivity())) {
					((BaseActivity) getActivity()).showErrMsg("",
							getString(R.string.net_disconnect),
							getString(R.string.i_known),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									bTwoCodeScann.set(false);
								}
							});
				} else {
					((BaseActivity) getActivity())
							.showProgressDialog(R.string.number_loading);
					join.parseScanMessage(msg);
				}
			}
		});
	}

	class CameraTimerTask extends TimerTask {

		@Override
		public void run() {
			try {
				// mCamera is null after releaseCamera. The catch keeps an exception from ending
				// the Timer thread, which would stop every later tick.
				mCamera.autoFocus(autoFocusCB);
			} catch (Exception e) {
			}
		}
	}

	private void initScan() {
		scanner = new ImageScanner();
		// A density of 1 makes ZBar scan every column and row of the image.
		scanner.setConfig(0, Config.X_DENSITY, 1);
		scanner.setConfig(0, Config.Y_DENSITY, 1);
	}

	@SuppressLint("NewApi")
	@TargetApi(9)
	public static Camera getCameraInstance() {
		// cameraId is always 0, so Camera.open() is tried first. It returns null when there is no
		// back-facing camera. The fallback loop then keeps the last front-facing camera it finds.
		int cameraId = 0;
		Camera c = null;
		try {
			if (cameraId == 0)
				c = Camera.open(); // attempt to get a Camera instance
			if (c == null) {
				// 默认摄像头打开失败时尝试前置摄像头
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();
				for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
					Camera.getCameraInfo(camIdx, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						c = Camera.open(camIdx);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c; // returns null if camera is unavailable
	}

	private boolean startCameraPreview() {
		try {
			// Opens the camera, sets the preview size closest to the screen, attaches a
			// CameraPreview wired to previewCb and autoFocusCB, and shows a cancel-only error
			// dialog on any failure.
			mCamera = getCameraInstance();
			if (mCamera == null) {
				((BaseActivity) getActivity()).showCancelErrMsg(
						getString(R.string.scan_camera_failure),
						getString(R.string.i_known));
				return false;
			}
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);

			Camera.Parameters parameters = mCamera.getParameters();
			List<Camera.Size> ss = parameters.getSupportedPreviewSizes();
			if (ss != null) {
				Camera.Size optimalSize = GenseeUtils.getOptimalPreviewSize(ss,
						displayMetrics.widthPixels, displayMetrics.heightPixels);

				parameters.setPreviewSize(optimalSize.width, optimalSize.height);
				mCamera.setParameters(parameters);
			}
			// Read back from the camera instead of taken from optimalSize, so previewCb uses the
			// size actually in effect. Frames that arrive while size is null are skipped.
			size = mCamera.getParameters().getPreviewSize();
			mPreview = new CameraPreview(getActivity(), mCamera, previewCb,
					autoFocusCB);
			if (flPreview != null) {
				flPreview.addView(mPreview);
			}
			previewing = true;
		} catch (Exception e) {
			stopCameraPreview();
			((BaseActivity) getActivity()).showCancelErrMsg(
					getString(R.string.scan_camera_failure),
					getString(R.string.i_known));
			return false;
		}
		return true;
	}

	/**
	 * Releases the camera. The next onResume reopens it through startCameraPreview.
	 */
	public void onStop() {
		stopCameraPreview();
	}
	
	private void stopCameraPreview() {
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release(); // release the camera for other apps
			mCamera = null;
		}
	}

	/**
	 * Stops autofocus, blocks any frame still in flight and detaches the preview view. The camera
	 * stays open, so onResume can reuse mCamera with a new CameraPreview.
	 */
	public void onPause() {
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
		if (!bTwoCodeScann.get())
			bTwoCodeScann.set(true);

		if (previewing) {
			previewing = false;
			if (flPreview != null && mPreview != null) {
				flPreview.removeView(mPreview);
				mPreview = null;
			}
		}
	}

	public void onResume() {
		if (mCamera == null) {
			startCameraPreview();
		} else {
			mPreview = new CameraPreview(getActivity(), mCamera, previewCb,
					autoFocusCB);
			if (flPreview != null) {
				flPreview.addView(mPreview);
			}
			previewing = true;
		}
		if (scanTimer == null) {
			scanTimer = new Timer();
			// The first autofocus comes after 1 s, then one every 500 ms.
			scanTimer.schedule(new CameraTimerTask(), 1000, 500);
		}
		// 扫描任务复位
		bTwoCodeScann.set(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_back_iv:
			back();
			break;
		case R.id.scan_photo_iv:
			photo();
			break;
		case R.id.scan_flash_iv:
			flash();
			break;
		default:
			break;
		}
	}

	private void back() {
		getActivity().finish();
	}

	private void photo() {
		selectLocalDirPic();
	}

	private void flash() {
		if (mCamera != null) {
			Camera.Parameters p = mCamera.getParameters();
			// bFlashOpen is flipped only here, and the mode toggles between torch and off.
			p.setFlashMode(bFlashOpen ? Camera.Parameters.FLASH_MODE_OFF
					: Camera.Parameters.FLASH_MODE_TORCH);
			bFlashOpen = !bFlashOpen;
			mCamera.setParameters(p);
		}
	}

	/**
	 * 从相册选择图片
	 */
	private void selectLocalDirPic() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Request code 101 is matched in onActivityResult. The host activity's result must be
		// forwarded there.
		getActivity().startActivityForResult(intent, 101);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (101 == requestCode) {
				getBitmapSDCard(data);
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, to pick a sample size aiming at
	 * about 512x512, and the second decodes the scaled bitmap.
	 */
	private void getBitmapSDCard(Intent data) {
		Uri uri = data.getData();
		ContentResolver cr = getActivity().getContentResolver();
		int nWidth = 512;
		int nheight = 512;

		try {

			// 先解码，得到长和宽，不会返回bitmap
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The stream is opened again because the bounds pass has consumed the first one.
			InputStream in = cr.openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				closeQuietly(in);
			}
			options.inSampleSize = calculateInSampleSize(options, nWidth,
					nheight);
			options.inJustDecodeBounds = false;
			in = cr.openInputStream(uri);
			Bitmap bitmap1;
			try {
				bitmap1 = BitmapFactory.decodeStream(in, null, options);
			} finally {
				closeQuietly(in);
			}
			// bitmap1 is null if decoding failed, and scanLocalFile then returns at once.
			scanLocalFile(bitmap1);

		} catch (FileNotFoundException e) {
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 扫描图片中的二维码
	 * 
	 * @param bitmap
	 */
	private void scanLocalFile(Bitmap bitmap) {
		if (bitmap == null)
			return;
		if (bitmap.isRecycled()) {
			return;
		}
		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();

		// Each int holds one pixel. The conversion below takes red from the low byte and blue from
		// bits 16 to 23.
		IntBuffer buffer = IntBuffer.allocate(mWidth * mHeight);
		bitmap.copyPixelsToBuffer(buffer);
		// The Y plane uses w*h bytes and the interleaved chroma fits in the second half. Y800 is
		// 8-bit greyscale, so ZBar reads only the first w*h luma bytes.
		byte[] yuv = new byte[mWidth * mHeight * 2];
		rgb2YCbCr420(yuv, buffer.array(), mWidth, mHeight);

		Image barcode = new Image(mWidth, mHeight, "Y800");
		barcode.setData(yuv);
		int result = scanner.scanImage(barcode);
		if (result != 0) {
			SymbolSet syms = scanner.getResults();
			for (Symbol sym : syms) {
				if (sym.getType() == Symbol.QRCODE) {
					// Unlike the preview path, this does not break after a match: every QR symbol
					// in the picture triggers its own parse request.
					parseScanMessage(sym.getData());
				}
			}
		}
		bitmap.recycle();
	}

	/**
	 * 把像素数组转化为YUV数据
	 * 
	 * @param yuv
	 *            输出的YUV数据
	 * @param oldPix
	 *            对应像素数组的rgb数组
	 * @param w
	 *            bitmap的宽
	 * @param h
	 *            bitmap的高
	 */
	private void rgb2YCbCr420(byte[] yuv, int[] oldPix, int w, int h) {
		int len = w * h;;
		int y, u, v;
		// 将每个像素点拆分得到R、G、B三个色素,然后转化为yuv通道像素值

		for (int row = 0; row < h; row++) {
			for (int clo = 0; clo < w; clo++) {
				int rgb = oldPix[row * w + clo] & 0x00FFFFFF; // 取RGB
				int r = rgb & 0xFF;
				int g = (rgb >> 8) & 0xFF;
				int b = (rgb >> 16) & 0xFF;
				// ITU-R BT.601
				y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
				// Example: a white pixel (255,255,255) gives y = ((220*255+128)>>8)+16 = 235, and
				// u = v = (128>>8)+128 = 128.
				u = (((-38) * r - 74 * g + 112 * b + 128) >> 8) + 128;
				v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

				// Clamps each channel to a byte range before the narrowing casts below.
				y = y < 16 ? 16 : (y > 255 ? 255 : y);
				u = u < 0 ? 0 : (u > 255 ? 255 : u);
				v = v < 0 ? 0 : (v > 255 ? 255 : v);

				// YCbCr4:2:0
				// （4*4）YYYY YYYY UVUV
				// Y + UV这样的结构，Y表示Y通道的值，UV表示RGB颜色空间转化为Y,U,V颜色空间的U,V颜色通道值
				yuv[row * w + clo] = (byte) y;
				// Two rows share one chroma row and columns are paired by clo&~1, so a later pixel
				// overwrites the earlier ones in its 2x2 block. Example: row 3, column 5 writes u
				// at len+w+4 and v at len+w+5.
				yuv[len + (row >> 1) * w + (clo & ~1) + 0] = (byte) u;
				yuv[len + +(row >> 1) * w + (clo & ~1) + 1] = (byte) v;
			}
		}
	}

	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Takes the smaller ratio, so the shorter-scaled side stays near the target. Example:
		// 2000x1500 gives round(2.93)=3 and round(3.91)=4, so the sample size is 3 and the result
		// is about 666x500.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽度和目标宽度的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// Rounding can give 0. Example: 600x100 gives heightRatio round(0.195)=0, so the value
			// is raised to 1.
			if (inSampleSize < 1) {
				inSampleSize = 1;
			}
		}
		return inSampleSize;
	}

	/**
	 * Scales ivScan's bounds within its parent from screen pixels to preview pixels. Example:
	 * screen width 1080, preview width 720, left 270 gives 270*720/1080 = 180. Multiplying before
	 * dividing keeps integer precision. cameraResolution is never null, so null comes back only
	 * when the screen resolution is null.
	 */
	public synchronized Rect getFramingRectInPreview(int cWidth, int cHeight) {
		Rect rect = new Rect(ivScan.getLeft(), ivScan.getTop(),
				ivScan.getRight(), ivScan.getBottom());
		Point screenResolution = DisplayUtils.getScreenResolution(getActivity());
		Point cameraResolution = new Point(cWidth, cHeight);
		if (cameraResolution != null && screenResolution != null) {
			rect.left = rect.left * cameraResolution.x / screenResolution.x;
			rect.right = rect.right * cameraResolution.x / screenResolution.x;
			rect.top = rect.top * cameraResolution.y / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;
		} else {
			rect = null;
		}
		return rect;
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {

		@Override
		// 此处获取的data数据的格式为ImageFormat.NV21，即Android支持默认的预览格式
		public void onPreviewFrame(byte[] data, Camera camera) {

			// A frame is dropped while another frame or a scan result is being handled.
			if (bTwoCodeScann.get())
				return;
			if (size == null) {
				return;
			}
			// Set before scanning, so frames arriving meanwhile are dropped.
			bTwoCodeScann.set(true);
			boolean isPortrait = false;
			isPortrait = DisplayUtils.getScreenOrientation(getActivity()) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			int nCameraVideoWidth = size.width;
			int nCameraVideoHeight = size.height;
			Rect rect = null;
			// 在竖屏下需要把摄像头预览数据旋转90度
			if (isPortrait) {
				// In portrait the frame is rotated below, so the crop is computed against the
				// swapped dimensions.
				rect = getFramingRectInPreview(nCameraVideoHeight,
						nCameraVideoWidth);
			} else {
				rect = getFramingRectInPreview(nCameraVideoWidth,
						nCameraVideoHeight);
			}

			if (isPortrait) {
				// Only the w*h luma bytes are rotated, 90 degrees clockwise, and the rest of the
				// array stays zero. Example: W=4, H=3, pixel (x=0,y=0) goes to index 0*3+3-0-1 =
				// 2.
				byte[] rotatedData = new byte[data.length];
				for (int y = 0; y < nCameraVideoHeight; y++) {
					for (int x = 0; x < nCameraVideoWidth; x++) {
						rotatedData[x * nCameraVideoHeight
								+ nCameraVideoHeight - y - 1] = data[x + y
								* nCameraVideoWidth];
					}
				}
				int tmp = nCameraVideoWidth; // Here we just swap the width
												// and height
				nCameraVideoWidth = nCameraVideoHeight;
				nCameraVideoHeight = tmp;
				data = rotatedData;
			}
			Image barcode = new Image(nCameraVideoWidth, nCameraVideoHeight,
					"Y800");
			barcode.setData(data);
			// The crop limits decoding to the area under the scan window.
			barcode.setCrop(rect.left, rect.top, rect.width(), rect.height());
			int result = scanner.scanImage(barcode);

			if (result != 0) {
				SymbolSet syms = scanner.getResults();
				boolean bTrue = false;
				for (Symbol sym : syms) {
					if (sym.getType() == Symbol.QRCODE) {
						bTrue = true;
						parseScanMessage(sym.getData());
						break;
					}
				}
				// Only results with no QR code reopen the gate. After a QR hit it stays closed
				// until the result handling clears it.
				if (!bTrue) {
					bTwoCodeScann.set(false);
				}
			} else {
				bTwoCodeScann.set(false);
			}

		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		// Empty, because the timer keeps requesting autofocus every 500 ms.
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	@Override
	public void scanParse(final String sType, final String domain, final String number) {

		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((BaseActivity) getActivity()).dismissProgressDialog();

				// "".equals(null) is false, so a null domain or number is not treated as empty and
				// falls through to the join branch.
				if ("".equals(domain)) {
					((BaseActivity) getActivity()).showErrMsg("",
							getString(R.string.scan_tip_error),
							getString(R.string.i_known),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									bTwoCodeScann.set(false);
								}
							});
				} else if ("".equals(number)) {
					((BaseActivity) getActivity()).showErrMsg("",
							getString(R.string.number_loading_error),
							getString(R.string.i_known),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									bTwoCodeScann.set(false);
								}
							});
				} else {
					
					if (getActivity() == null) {
						return;
					}
					
					JoinParams joinParams = new JoinParams();
					// 域名

					joinParams.setDomain(domain);
					// Any other sType leaves the app service type at its JoinParams default.
					if ("webcast".equals(sType)) {
						joinParams.setAppServiceType(0);
					}else if ("training".equals(sType)) {
						joinParams.setAppServiceType(1);
					}
					// 点播号
					joinParams.setNumber(number);

					// On this path the gate stays closed. Scanning resumes only through onError or
					// onResume.
					if (join != null)
						join.initWithGensee(joinParams, getActivity());
				}

			}

		});
	}

	@Override
	public void onError(int errorCode) {
		// JoinHolder.onError shows the error, and its dialog listener reopens scanning when
		// dismissed.
		super.onError(errorCode, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				bTwoCodeScann.set(false);
			}
		});
	}

}
