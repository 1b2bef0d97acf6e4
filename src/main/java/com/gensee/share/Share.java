/*
 * Shares links and images to QQ and WeChat, and copies text to the clipboard, along with static
 * bitmap helpers for downsampling and JPEG size limits. Link shares fall back to DEF_URL when no
 * url is given. Bundled asset images are copied by copyImg into the external cache dir so a file
 * path can be handed over. The Tencent and IWXAPI objects are created on first use and kept on
 * this instance. checkVersionValid reads wxapi, so it needs a WeChat share call to have run first.
 */
package com.gensee.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 分享类
 */
public class Share {


    private static final String KEY_SINAWEIBO_TOKEN = "key.sinaweibo.token";

    //===============================新浪微博分享 start======================================
    //新浪微博 appkey
    public static final String APP_KEY_SINA_WB = "YOUR_SINA_WEIBO_APP_KEY";
    public static final String APP_SINA_REDIRECTURL = "http://www.vendor.example";
    public static final String APP_SINA_SCOPE = "";
    //===============================新浪微博分享 end======================================

    //=============================== 微信 分享 start======================================
    //	微信 appkey
    private static final String APP_KEY_WX = "YOUR_WX_APP_ID";
    //	微信 api
    private IWXAPI wxapi;
    //===============================微信 分享 end======================================

    //===============================QQ分享 start======================================
    //	QQ appkey
    private static final String APP_KEY_QQ = "YOUR_QQ_APP_ID";
    //	QQ 操作接口Tencent
    private Tencent tencent;
    //===============================QQ分享 end======================================

    private Context mContext;

    private String tempImgPath;
    private String tmpContent;
    private Handler tmpHandler;
    private String tmpTitle;

    /**
     * 释放上下文
     */
    public void resetContext() {
        // Only mContext is cleared; the Tencent and WeChat API objects stay for later shares.
        mContext = null;
    }

    /**
     * The request carries only the app name and a local image path, with no title or link. context
     * must be an Activity because of the cast below.
     */
    public void shareQQImage(Context context, String shareName, String path) {
        initTencentInstance(context);
        final Bundle param = new Bundle();
        param.putInt("req_type", 5);
        param.putString("appName", shareName);
        param.putString("imageLocalUrl", path);
        tencent.shareToQQ((Activity) context, param, new IUiListener() {

            @Override
            public void onError(UiError uieError) {
                GenseeLog.i(TAG, "shareQQ onError code =" + uieError.errorCode + " msg = " + uieError.errorMessage);
            }

            @Override
            public void onComplete(Object arg0) {
                GenseeLog.i(TAG, "shareQQ onComplete");
            }

            @Override
            public void onCancel() {
                GenseeLog.i(TAG, "shareQQ onCancel");
            }
        });
    }

    /**
     * 分享至QQ
     */
    public void shareQQ(Context context, String shareName, String title, String desc, String url) {
        initTencentInstance(context);
        final Bundle param = new Bundle();
        param.putInt("req_type", 1);
        param.putString("title", title == null ? "" : title);
        param.putString("summary", desc == null ? "" : desc);
        // title and summary default to empty strings, and the link defaults to DEF_URL.
        param.putString("targetUrl", url == null ? DEF_URL : url);
        // The launcher image is copied from assets on first use, and the same cache file is reused
        // afterwards.
        param.putString("imageLocalUrl", copyImg(context, "img/ic_launcher.png", "ic_launcher.png"));
        param.putString("appName", shareName);
        tencent.shareToQQ((Activity) context, param, new IUiListener() {

            @Override
            public void onError(UiError uieError) {
                GenseeLog.i(TAG, "shareQQ onError code =" + uieError.errorCode + " msg = " + uieError.errorMessage);
            }

            @Override
            public void onComplete(Object arg0) {
                GenseeLog.i(TAG, "shareQQ onComplete");
            }

            @Override
            public void onCancel() {
                GenseeLog.i(TAG, "shareQQ onCancel");
            }
        });
    }

    private void initTencentInstance(Context context) {
        if (tencent == null) {
            // The last argument is the app's package name plus ".fileprovider".
            tencent = Tencent.createInstance(APP_KEY_QQ, context, context.getPackageName() + ".fileprovider");
        }
    }

    /**
     * Copies an asset into the external cache dir once; an existing file is reused without
     * checking its content. On IOException the partial file is deleted, so a later call copies
     * again.
     */
    private String copyImg(Context context, String from, String to) {
        File pfile = context.getExternalCacheDir();
        String dest = pfile.getAbsolutePath() + "/" + to;

        File file = new File(dest);
        // A missing file is created and filled from the asset in 512-byte chunks.
        if (!file.exists()) {
            try {
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                InputStream in = context.getResources().getAssets().open(from);
                int read = 0;
                byte[] buffer = new byte[0x200];
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                return dest;
            }
        }
        return dest;
    }

    /**
     * 计算采样率，使宽高都不超过要求的宽高
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // If the bounds are zero or negative, neither loop runs and 1 is returned.
        int inSampleSize = 1;

        // The value doubles each step, since the decoder rounds other values down to a power of
        // two. Width is fitted first and height continues from there, so both sides fit. For
        // example, 3000x4000 into 750x1335 gives 4 (750 and 1000).
        while (width / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }

        while (height / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * maxSize is in thousands of bytes, so 32 allows 32000 bytes. Quality steps down by 10 per
     * pass. The lowest quality tried is 20, because the loop stops once options reaches 10. If the
     * image is still too large, the last result is returned anyway.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int maxSize) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length > maxSize * 1000 && options != 10) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return baos.toByteArray();
    }

    /**
     * Decodes only the bounds first, picks a power-of-two sample size to fit 750x1335, then
     * decodes the downsampled image.
     */
    public static Bitmap getCompressBitmap(String imgPath, int maxSize) {

        // 图像位 图像压缩
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);

        opts.inSampleSize = calculateInSampleSize(opts, 750, 1335);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);

        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // The same quality loop as bitmap2Bytes, limited to maxSize thousand bytes.
        while (baos.toByteArray().length > maxSize * 1000 && options != 10) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        byte[] data = baos.toByteArray();
        // The JPEG bytes are decoded again so the returned bitmap carries the compression loss,
        // not the pre-compression pixels.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap;
    }

    /**
     * Takes the top-left square whose side is the shorter edge, draws it into an RGB_565 bitmap,
     * and encodes it as JPEG at quality 100. For example, a 144x100 bitmap becomes its left
     * 100x100.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final boolean needRecycle) {
        int length = bmp.getHeight() > bmp.getWidth() ? bmp.getWidth() : bmp.getHeight();
        Bitmap resizeBmp = Bitmap.createBitmap(length, length, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resizeBmp);
        canvas.drawBitmap(bmp, new Rect(0, 0, length, length), new Rect(0, 0,
                length, length), null);
        // With needRecycle, the caller's bitmap is recycled here and must not be drawn afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        resizeBmp.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 分享至微信LIST
     *
     * @param context
     * @param title
     * @param desc
     * @param url
     * @param isSession true 分享给好友，false 分享到朋友圈
     */
    public void shareWX(Context context, String title, String desc, String url, boolean isSession) {
        // Created and registered once, then shared with shareWXImage and checkVersionValid.
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(context, APP_KEY_WX);
            wxapi.registerApp(APP_KEY_WX);
        }
        // context must be a BaseActivity, because showAppNotInstalledDialog casts it.
        if (!wxapi.isWXAppInstalled()) {
            showAppNotInstalledDialog(context);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url == null ? DEF_URL : url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title == null ? "" : title;
        // / 微信到朋友圈分享不需要发送详细
        if (isSession) {
            msg.description = desc == null ? "" : desc;
        }

        // The thumbnail comes from a bundled logo copied into the cache dir. If it cannot be
        // decoded, the message is sent without a thumbnail.
        Bitmap bmp = BitmapFactory.decodeFile(copyImg(context, "img/logo_144_rect.png", "logo_144_rect.png"));
        if (bmp != null) {
            GenseeLog.d(TAG, "thumb w = " + bmp.getWidth() + " h = " + bmp.getHeight());
            msg.thumbData = bmpToByteArray(bmp, true);
            bmp.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request, so two shares in the same millisecond
        // get the same tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isSession ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }

    /**
     * 分享至微信
     *
     * @param context
     * @param isSession true 分享给好友，false 分享到朋友圈
     * @param path
     */
    public void shareWXImage(final Context context, boolean isSession, final String path) {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(context, APP_KEY_WX);
            wxapi.registerApp(APP_KEY_WX);
        }
        if (!wxapi.isWXAppInstalled()) {
            showAppNotInstalledDialog(context);
            return;
        }
        // A content URI is used only when both checks below pass; otherwise the raw file path is
        // passed.
        WXImageObject webpage = new WXImageObject();
        //微信版本支持且系统不低于7.0时，使用FileProvider的uri
        if (checkVersionValid(context) && checkAndroidNotBelowN()) {
            // getFileUri returns null when the file does not exist, and that null is then set as
            // the image path.
            webpage.setImagePath(getFileUri(context, new File(path)));
        } else {
            webpage.setImagePath(path);
        }
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            GenseeLog.d(TAG, "thumb w = " + bmp.getWidth() + " h = " + bmp.getHeight() + "size:" + bmp.getByteCount());
            // The thumbnail is limited to about 32000 bytes of JPEG.
            byte[] array = bitmap2Bytes(bmp, 32);
            msg.thumbData = array;
            bmp.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isSession ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;

        boolean res = wxapi.sendReq(req);

        System.err.println("share wxapi.sendReq result:" + res);

        GenseeLog.d(TAG, "wxapi.sendReq(req) result:" + res);
    }

    /**
     * 分享至剪切板
     *
     * @param context
     * @param str
     */
    public void shareCopy(Context context, String str) {
        if (str == null)
            return;
        // API level 11 and below use the older text ClipboardManager; newer levels use a
        // plain-text ClipData with no label. Both trim the text.
        if (Build.VERSION.SDK_INT <= 11) {
            ClipboardManager clip = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(str.trim());
        } else {
            android.content.ClipboardManager clip = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText(null, str.trim());
            clip.setPrimaryClip(data);
        }
    }

    /**
     * Fallback link for QQ and WeChat link shares when url is null.
     */
    private static final String DEF_URL = "http://www.vendor.example";
    public static final String GENSEE_SHARE_IMG_NAME = "gensee_share_img";
    private static final String TAG = "Share";

    private void showAppNotInstalledDialog(Context context) {
        BaseActivity activity = (BaseActivity) context;
        activity.showCancelErrMsg(context.getString(R.string.gl_gs_share_app_not_installed),
                context.getString(R.string.i_known));

    }

    private Oauth2AccessToken accessToken;

    private void shareSinaWeibo(Context context, String title, String content, String url) {
    }


    /**
     * Scans every installed package for the WeChat package name. This static check does not use or
     * need wxapi.
     */
    public static boolean isWeixinAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        boolean ret = false;
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    ret = true;
                }
            }
        }
        GenseeLog.i(TAG, "isWeixinAvailable :" + ret);
        return ret;
    }

    /**
     * 支持版本检测
     *
     * @return
     */
    public boolean checkVersionValid(Context context) {
        // Requires wxapi to have been created by shareWX or shareWXImage. It compares the WeChat
        // API level the installed app reports against a fixed minimum.
        if (wxapi.getWXAppSupportAPI() < 0x27000D00) {
            return false;
        }
        return true;
    }

    /**
     * 判断当前系统版本是否不低于7.0
     *
     * @return
     */
    public boolean checkAndroidNotBelowN() {
        if (Build.VERSION.SDK_INT < 24) {
            return false;
        }
        return true;
    }

    /**
     * 获得当前可用的uri
     *
     * @param context
     * @param file    当前的file
     * @return
     */
    public String getFileUri(Context context, File file) {
        // Missing or null files give null instead of a URI.
        if (file == null || !file.exists()) {
            return null;
        }
        // The provider authority is a fixed string, so the manifest must declare a FileProvider
        // with that authority.
        Uri uri = FileProvider.getUriForFile(context, "com.gensee.webcast.fileprovider", file);
        // Read access to this URI is granted to the WeChat package so it can open the shared
        // image.
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }
}
