/*
 * Scans for a QR code from the live camera preview or from a picked gallery image, and hands the
 * decoded text to the inherited join object. Camera frames go from previewCb through ZBar, cropped
 * to the on-screen scan box. Gallery images are downsampled and decoded by QrUtils. Both paths
 * call parseScanMessage, and join reports back through scanParse or onError. The atomic flag
 * bTwoCodeScann blocks new frame decoding while a result is in flight; error dialogs, onResume and
 * frames with no QR code clear it. The host must call onResume, onStop and onActivityResult, and
 * lock keeps the autofocus timer and camera release from overlapping.
 */
package com.gensee.ui.holder;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gensee.entity.JoinParams;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.holder.join.Join;
import com.gensee.permission.PermissionUtils;
import com.gensee.permission.PermissionsHelper;
import com.gensee.util.CameraPreview;
import com.gensee.util.DisplayUtils;
import com.gensee.util.GenseeUtils;
import com.gensee.util.QrUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Receives click events for its three buttons and scan-parse results from join, which it registers
 * itself with in the constructor.
 */
public class ScanHolder extends JoinHolder implements View.OnClickListener, Join.OnScanParseListener {

    private static final String TAG = "ScanHolder";
    private ImageView ivBack;
    private ImageView ivPhoto;
    private ImageView ivFlash;
    private ImageView ivScan;
    private FrameLayout flPreview;
    private Camera mCamera = null;
    private CameraPreview mPreview;
    /**
     * ZBar scanner shared by the preview callback and scanLocalFile; initScan configures it in the
     * constructor, so it is ready before any frame arrives.
     */
    private ImageScanner scanner;
    /**
     * Tells onStop whether a CameraPreview view is attached and must be removed from flPreview.
     */
    private boolean previewing = true;
    private boolean bFlashOpen = false;
    private Timer scanTimer;
    /**
     * Guards mCamera between camera start and release and the autofocus timer task, so autoFocus
     * is never called on a camera being released.
     */
    private final Object lock = new Object();
    /**
     * 是否二维码
     */
    private AtomicBoolean bTwoCodeScann = new AtomicBoolean(false);

    static {
        // Loads the native iconv library once, when the class is first used, before any ZBar
        // ImageScanner is built in initScan.
        System.loadLibrary("iconv");
    }

    /**
     * Actual preview size read back from the camera after configuration; frames are ignored until
     * it is set, because the rotation and crop maths depend on it.
     */
    private Camera.Size size;
    private static final int REQUEST_PERMISSIONS_CHOOSE_PHOTO = 22032;


    /**
     * 扫描监听
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        // Decodes one preview frame. It claims the flag first so later frames are dropped, and
        // releases it only when no QR symbol is found, so at most one decode result is pending at
        // a time.
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // 解析结果，直接退出
            if (bTwoCodeScann.get()) {
                return;
            }
            if (size == null) {
                return;
            }
            bTwoCodeScann.set(true);
            int orientation = DisplayUtils.getScreenOrientation(getActivity());
            boolean bPortrait = false;
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                bPortrait = true;
            }
            // Despite its name, this holds the preview width, paired with previewheigh as the
            // height, both in camera (landscape) orientation.
            int previewFormat = size.width;
            int previewheigh = size.height;


            // In portrait the crop is computed against swapped dimensions, matching the frame
            // after the rotation below. Example: preview 1920x1080 on a 1080x2340 screen maps a
            // box top of 600 to 600*1920/2340 = 492.
            Rect rectInPreview = bPortrait ? getFramingRectInPreview(previewheigh, previewFormat) : getFramingRectInPreview(previewFormat, previewheigh);
            // 竖屏旋转处理
            if (bPortrait) {
                // Rotates only the luminance plane 90 degrees clockwise: source pixel (x, y) lands
                // at row x, column h-1-y. With w=4, h=2, pixel (1,0) goes to index 1*2+2-0-1 = 3.
                // The bytes after the Y plane stay zero, which is harmless because Y800 is
                // grayscale.
                byte[] rotateData = new byte[data.length];
                for (int y = 0; y < previewheigh; y++) {
                    for (int x = 0; x < previewFormat; x++) {
                        rotateData[x * previewheigh + previewheigh - y - 1] = data[x + y * previewFormat];
                    }
                }
                data = rotateData;
                int tempFormat = previewFormat;
                previewFormat = previewheigh ;
                previewheigh = tempFormat;
            }
            Image barcode = new Image(previewFormat, previewheigh, "Y800");
            barcode.setData(data);
            // Limits ZBar to the area under the ivScan overlay, so codes outside the visible box
            // are not decoded.
            barcode.setCrop(rectInPreview.left, rectInPreview.top, rectInPreview.width(),
                    rectInPreview.height());
            int result = scanner.scanImage(barcode);
            if (result != 0) {
                SymbolSet results = scanner.getResults();
                boolean bQrCodeScan = false;
                // Only the first QR symbol is used; other barcode types in the result set are
                // ignored and keep scanning enabled.
                for (Symbol sym : results) {
                    if (sym.getType() == Symbol.QRCODE) {
                        bQrCodeScan = true;
                        parseScanMessage(sym.getData());
                        break;
                    }
                }
                if (!bQrCodeScan) {
                    bTwoCodeScann.set(false);
                }
            } else {
                bTwoCodeScann.set(false);
            }
        }
    };

    /**
     * 聚焦监听
     */
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        // Left empty on purpose: focus is re-triggered every 500 ms by CameraTimerTask whatever
        // the outcome.
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };

    /**
     * Wires the three buttons and the preview container from the inflated view, creates the
     * scanner, and subscribes to join's scan results. The camera itself is not opened until
     * onResume.
     */
    public ScanHolder(View view) {
        super(view);
        ivBack = view.findViewById(R.id.scan_back_iv);
        ivBack.setOnClickListener(this);
        ivPhoto = view.findViewById(R.id.scan_photo_iv);
        ivPhoto.setOnClickListener(this);
        ivFlash = view.findViewById(R.id.scan_flash_iv);
        ivFlash.setOnClickListener(this);
        ivScan = view.findViewById(R.id.scan_iv);
        flPreview = view.findViewById(R.id.cameraPreview);
        initScan();
        join.setOnScanParseListener(this);
    }

    /**
     * Keeps the flag set for the whole round trip; it is cleared only by an error dialog's button
     * or by onResume. The work is posted to the UI thread because camera frames and picked images
     * can arrive on other threads.
     */
    private void parseScanMessage(String text) {
        bTwoCodeScann.set(true);
        Activity activity = getActivity();
        if (join != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    // With no network, parsing is skipped and the user's dismissal re-enables
                    // scanning, rather than sending a request that would fail.
                    if (!GenseeUtils.isNetEnable(activity)) {
                        ((BaseActivity) activity).showErrMsg("",
                                getString(R.string.net_disconnect), getString(R.string.i_known),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        bTwoCodeScann.set(false);
                                    }
                                });
                        return;
                    }

                    ((BaseActivity) getActivity()).showProgressDialog(R.string.number_loading);
                    join.parseScanMessage(text);
                }
            });
        }
    }

    private void initScan() {
        scanner = new ImageScanner();
        // Symbology 0 applies the settings to every code type; a density of 1 makes ZBar scan
        // every row and column of the cropped image.
        scanner.setConfig(0, Config.X_DENSITY, 1);
        scanner.setConfig(0, Config.Y_DENSITY, 1);
    }

    /**
     * Camera.open() returns null when the device has no back-facing camera, so the code then looks
     * for a front-facing one. Any failure is logged and null is returned.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
            if (c == null) {
                int num = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < num; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        c = Camera.open(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns true only when a camera was opened and its preview attached. On a null camera it
     * chooses the message by platform: below Marshmallow it checks the manifest permission;
     * otherwise it asks for the runtime permission the first time and shows a message on later
     * denials.
     */
    private boolean startCameraPreview() {
        try {
            mCamera = getCameraInstance();
            if (mCamera == null) {
                if (!PermissionUtils.isOverMarshmallow()) {
                    if (!GenseeUtils.checkPackagePermission(getActivity(), "android.permission.CAMERA")) {
                        ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.gl_package_no_camera_perssmion), getString(R.string.i_known));
                        return false;
                    }
                    ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.scan_camera_failure), getString(R.string.i_known));
                    return false;
                } else {
                    if (PermissionUtils.isCameraPermissionDenied(getActivity())) {
                        if (PermissionUtils.isCameraPermissionRequested()) {
                            ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.gl_package_no_camera_perssmion), getString(R.string.i_known));
                        } else {
                            // Asks for the camera permission; the callback retries
                            // startCameraPreview when it is granted.
                            requestRuntimePermission();
                        }
                        return false;
                    } else {
                        ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.scan_camera_failure), getString(R.string.i_known));
                    }
                }

                return false;
            } else {
                // 按屏幕尺寸选择预览大小
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                Camera.Parameters cameraSetting = mCamera.getParameters();

                List<Camera.Size> sizeList = cameraSetting.getSupportedPreviewSizes();

                if (sizeList != null) {
                    // Picks the supported preview size closest to the screen metrics. If the
                    // camera lists no sizes, its default preview size is kept.
                    Camera.Size size = GenseeUtils.getOptimalPreviewSize(sizeList, displayMetrics.widthPixels, displayMetrics.heightPixels);
                    cameraSetting.setPreviewSize(size.width, size.height);
                    mCamera.setParameters(cameraSetting);
                }

                // Read back from the camera rather than from the chosen size, so the frame maths
                // uses whatever the driver accepted.
                size = mCamera.getParameters().getPreviewSize();
                mPreview = new CameraPreview(getActivity(), mCamera, previewCb,
                        autoFocusCB);

                if (flPreview != null) {
                    flPreview.addView(mPreview);
                }
                previewing = true;
            }
        } catch (Exception e) {
            GenseeLog.e(TAG, "startCameraPreview exception e = " + e);
            // Releases a half-configured camera so the next onResume starts from scratch.
            releaseCamera();
            ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.scan_camera_failure), getString(R.string.i_known));
            return false;
        }
        return true;
    }

    /**
     * Registers the retry callback before starting the request, so the result can reach it.
     */
    private void requestRuntimePermission() {
        ((BaseActivity) getActivity()).setCameraPermissionCallback(new BaseActivity.CameraPermissionCallback() {
            @Override
            public void onSuccess() {
                GenseeLog.w(TAG, "request camera permission success!");
                startCameraPreview();
            }

            @Override
            public void onFail() {
                GenseeLog.w(TAG, "request camera permission fail!");
            }
        });
        PermissionsHelper.requestCameraPermission(getActivity());
    }

    /**
     * Stops the preview and detaches the frame callback before release, so no frame is delivered
     * to a released camera. It is null-safe and can be called more than once.
     */
    private void releaseCamera() {
        synchronized (lock) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                try {
                    mCamera.setPreviewDisplay(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Pairs with onResume. It cancels focusing, sets the flag so pending frames are dropped,
     * detaches the preview view, and releases the camera so other apps can use it.
     */
    public void onStop() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (!bTwoCodeScann.get()) {
            bTwoCodeScann.set(true);
        }
        if (previewing) {
            previewing = false;
            flPreview.removeAllViews();
            mPreview = null;
        }
        releaseCamera();
    }

    /**
     * Reuses a camera that survived a pause by attaching a fresh preview view, or opens one
     * otherwise. It then restarts autofocus (first after 1 s, then every 500 ms) and re-enables
     * frame decoding, which also clears any flag left set by an earlier result.
     */
    public void onResume() {
        if (mCamera == null) {
            synchronized (lock) {
                startCameraPreview();
            }
        } else {
            mPreview = new CameraPreview(getActivity(), mCamera, previewCb,
                    autoFocusCB);
            if (flPreview != null) {
                flPreview.addView(mPreview);
            }
            previewing = true;
        }
        // Cancels any earlier timer so repeated onResume calls do not stack focus tasks.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        scanTimer = new Timer();
        scanTimer.schedule(new CameraTimerTask(), 1000, 500);
        bTwoCodeScann.set(false);
    }

    public void onPause() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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

    /**
     * Toggles between torch and off. The state bit is flipped before setParameters, so if that
     * call throws, the bit and the hardware can disagree; exceptions are swallowed.
     */
    private void flash() {
        try {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters mParameters = mCamera.getParameters();
            mParameters.setFlashMode(bFlashOpen ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            bFlashOpen = !bFlashOpen;
            mCamera.setParameters(mParameters);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the picker directly when read access is granted. If it is denied and was already
     * requested once, only a message is shown; otherwise it requests access and opens the picker
     * on success.
     */
    private void selectLocalDirPic() {
        if (PermissionUtils.isReadExternalStoragePermissionDenied(getActivity())) {
            if (PermissionUtils.isReadPermissionRequested()) {
                ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.gl_package_no_read_perssmion), getString(R.string.gl_i_known));
                return;
            }
            PermissionsHelper.requestReadStoragePermissionAndNext((BaseActivity) getActivity(), new BaseActivity.PermissionResultCallback() {
                @Override
                public void onSuccess() {
                    jumpToPhoto();
                }

                @Override
                public void onFail() {

                }
            });
        } else {
            jumpToPhoto();
        }
    }

    private void jumpToPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // Request code 101 is the one onActivityResult checks; the host activity must forward
            // its result to this holder.
            getActivity().startActivityForResult(intent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores cancelled or failed picks. A successful pick with code 101 is decoded as a QR image.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (101 == requestCode) {
            getBitmapSDCard(intent);
        }
    }

    private void getBitmapSDCard(Intent intent) {
        Uri originalUri = intent.getData();
        try {
            // Grants read access on the picked URI to this app's own package; a failure is only
            // logged and decoding is still attempted.
            getActivity().grantUriPermission(getActivity().getPackageName(), originalUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            GenseeLog.e(TAG, "getBitmapSDCard grantUriPermission exception e = " + e);
        }

        ContentResolver contentResolver = getActivity().getContentResolver();

        BitmapFactory.Options options;
        try {
            InputStream input = contentResolver.openInputStream(originalUri);
            options = new BitmapFactory.Options();
            // First pass reads only the image dimensions without allocating pixels. The stream is
            // consumed by it, so it is reopened for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            if (input != null) {
                input.close();
            }
            int scaleSize = calculateInSampleSize(options, 512, 512);
            // Always downsamples by at least 2, even for small images, to bound memory; larger
            // images use the ratio from calculateInSampleSize.
            options.inSampleSize = Math.max(scaleSize, 2);
            options.inJustDecodeBounds = false;

            input = contentResolver.openInputStream(originalUri);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            if (input != null) {
                input.close();
            }
            if (qrUtils == null) {
                qrUtils = new QrUtils();
            }
            Result result = qrUtils.decodeImage(bitmap);

            // A non-empty text starts the join flow; a null result or empty text shows the
            // unreadable-image dialog, whose button re-enables scanning.
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                GenseeLog.i(TAG, "QRCode from local, text=" + result.getText());
                parseScanMessage(result.getText());
                return;
            }
            GenseeLog.w(TAG, "QRCode from local error,result=" + result);
            showScanBitmapStyleError();
        } catch (IOException e) {
            GenseeLog.e(TAG, "getBitmapSDCard exception e = " + e);
            showScanBitmapStyleError();
        }
    }

    private QrUtils qrUtils;

    /**
     * Converts a bitmap to a luminance buffer for ZBar and falls back to ZXing when ZBar finds no
     * QR symbol. The bitmap is recycled at the end, so callers must not reuse it.
     */
    private void scanLocalFile(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();

        IntBuffer dst = IntBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        dst.rewind();
        byte[] pixels = new byte[mWidth * mHeight * 2];

        rgb2YCbCr420(pixels, dst.array(), mWidth, mHeight);
        Image barcode = new Image(mWidth, mHeight, "Y800");
        barcode.setData(pixels);

        int result = scanner.scanImage(barcode);
        boolean bQrCodeScan = false;
        if (result != 0) {
            SymbolSet results = scanner.getResults();
            // Unlike the preview path, every QR symbol found is passed to parseScanMessage.
            for (Symbol sym : results) {
                if (sym.getType() == Symbol.QRCODE) {
                    bQrCodeScan = true;
                    parseScanMessage(sym.getData());
                }
            }
            if (!bQrCodeScan) {
                processZXingScan(mWidth, mHeight, dst.array());
            }
        } else {
            processZXingScan(mWidth, mHeight, dst.array());
        }
        // 防止内存溢出
        bitmap.recycle();
    }

    /**
     * Runs ZXing on the ARGB pixel array; an empty or missing result shows the unreadable-image
     * dialog.
     */
    private void processZXingScan(int mWidth, int mHeight, int[] data) {
        Result scanResult = scanningImage(mWidth, mHeight, data);
        if (scanResult != null && scanResult.getText() != null
                && !"".equals(scanResult.getText())) {
            String scanText = scanResult.getText();
            GenseeLog.i("ZXingScan", "text = " + scanText);
            parseScanMessage(scanText);
        } else {
            showScanBitmapStyleError();
        }
    }

    /**
     * Shared error dialog; its button is the point where scanning becomes possible again after a
     * failed decode.
     */
    private void showScanBitmapStyleError() {
        ((BaseActivity) getActivity()).showErrMsg(
                "",
                getString(R.string.scan_tip_error), getString(R.string.i_known),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        bTwoCodeScann.set(false);
                    }
                });
    }

    // Bitmap to yuv
    private void rgb2YCbCr420(byte[] pyuv, int[] rgb, int width, int height) {
        // Fills the first width*height bytes with luma and the following region with interleaved U
        // and V, one pair per two-pixel column and two-row group. Example: for width 4, pixel
        // (i=3, j=1) writes its UV pair at frameSize + 0*4 + 2.
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int index = j * width + i;
                int pixel = rgb[index] & 0xFFFFFF;
                int R = pixel & 0xFF;
                int G = (pixel >> 8) & 0xFF;
                int B = (pixel >> 16) & 0xFF;
                // Integer form of the BT.601 studio-range conversion: luma lies in 16..235 before
                // clamping, and chroma is centred on 128.
                int y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                int u = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                int v = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                y = y < 16 ? 16 : (y > 255 ? 255 : y);
                u = u < 0 ? 0 : (u > 255 ? 255 : u);
                v = v < 0 ? 0 : (v > 255 ? 255 : v);
                pyuv[index] = (byte) y;
                // 交错存放的 UV 数据，每行像素对共享一组
                int uvIndex = frameSize + (j >> 1) * width + (i & ~1);
                pyuv[uvIndex] = (byte) u;
                pyuv[uvIndex + 1] = (byte) v;
            }
        }
    }

    /**
     * Returns the smaller of the rounded height and width ratios, never below 1. Example: a
     * 2000x1500 image with 512x512 requested gives round(2.93)=3 and round(3.91)=4, so 3; a
     * 400x300 image gives 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                      int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        return inSampleSize < 1 ? 1 : inSampleSize;
    }

    /**
     * Timer thread task. It takes lock so autoFocus cannot run while releaseCamera is releasing
     * the camera; exceptions, such as autoFocus during a preview restart, are ignored.
     */
    class CameraTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                synchronized (lock) {
                    if (mCamera != null)
                        mCamera.autoFocus(autoFocusCB);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Scales the ivScan overlay bounds from screen pixels to preview pixels, treating the preview
     * as stretched over the full screen resolution. It returns null when the screen resolution is
     * unavailable.
     */
    public synchronized Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        Rect rect = new Rect(ivScan.getLeft(), ivScan.getTop(), ivScan.getRight(), ivScan.getBottom());
        Point screenResolution = DisplayUtils.getScreenResolution(getActivity());
        Point screenResolution1 = new Point(previewWidth, previewHeight);
        if (screenResolution == null) {
            return null;
        }
        //取得预览区的坐标，进而得到这个坐标区域内的图像
        rect.left = rect.left * screenResolution1.x / screenResolution.x;
        rect.right = rect.right * screenResolution1.x / screenResolution.x;
        rect.top = rect.top * screenResolution1.y / screenResolution.y;
        rect.bottom = rect.bottom * screenResolution1.y / screenResolution.y;
        return rect;
    }

    @Override
    public void scanParse(String sType, final String domain, final String number) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    if ("".equals(domain)) {
                        // 解析二维码失败
                        showScanBitmapStyleError();
                    } else if ("".equals(number)) {
                        // 解析numberId失败
                        ((BaseActivity) getActivity()).showErrMsg(
                                "",
                                getString(R.string.number_loading_error), getString(R.string.i_known),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        bTwoCodeScann.set(false);
                                    }
                                });
                    } else {
                        Activity activity = getActivity();
                        if (activity != null) {
                            JoinParams params = new JoinParams();
                            params.setDomain(domain);
                            params.setNumber(number);
                            params.setName("test");
                            // Maps the service type text to 0 or 1; any other value leaves
                            // JoinParams' default service type.
                            if ("webcast".equals(sType)) {
                                params.setAppServiceType(0);
                            } else if ("training".equals(sType)) {
                                params.setAppServiceType(1);
                            }
                            if (join != null) {
                                join.initWithGensee(params, getActivity());
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onError(int error) {
        // Reuses the parent's error dialog, but adds a button action that re-enables frame
        // decoding.
        super.onError(error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                bTwoCodeScann.set(false);
            }
        });
    }



    /**
     * Decodes a QR code from ARGB pixels with ZXing's hybrid binarizer and a UTF-8 character set
     * hint. Returns null when no code is found or it fails checksum or format checks.
     */
    protected Result scanningImage(int mWidth,int mHeight,int[] data) {
        // 图像数据转换
        Map<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        Result result = null;

        RGBLuminanceSource source = new RGBLuminanceSource(mWidth, mHeight, data);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            result = reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

}
