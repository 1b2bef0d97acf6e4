/*
 * Static helpers for the app: package, network and screen facts, keyboard hiding, text trimming
 * and emoji handling, money and time formatting, storage sizes, camera preview size choice, log
 * uploads and share actions. Each log upload runs on a new thread. Where the user is told the
 * result, the toast is posted back through a Handler on the main looper. Share actions forward to
 * the callback the application holds and do nothing when none is set.
 */
package com.gensee.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.ServiceType;
import com.gensee.core.RTLive;
import com.gensee.glivesdk.GSShareCallback;
import com.gensee.rtlib.ChatResource;
import com.gensee.utils.EmojiTools;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GenseeUtils {

    private static final String TAG = "GenseeUtils";
    private static final String ELLIPSIS = "...";

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing package and a null versionName both give an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A large screen (sw600dp and up) counts as a pad.
     */
    public static boolean isPad(Context context) {
        // Because the masked size is compared with >=, extra-large screens count as pads too.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isMainThread() {
        // True only when called on the thread that runs the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void hideSoftInputmethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus, since its window token is needed.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftInputmethod(Context context) {
        // Other contexts, wrapped activities included, are ignored; getActivityFromView is the one
        // that unwraps them.
        if (context instanceof Activity) {
            hideSoftInputmethod((Activity) context);
        }
    }

    /**
     * The activity a view lives in, also when its context is wrapped.
     */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Walks down base contexts until an Activity is found; a context that is not a
        // ContextWrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean checkPackagePermission(Context context, String permission) {
        // Asks the package manager whether this app's own package holds the permission.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The text without its emoji, which the site does not store.
     */
    public static String checkEmoji(String text) {
        return EmojiTools.filterEmoji(text);
    }

    public static boolean isEmojiCharSequence(CharSequence text) {
        return text != null && EmojiTools.containsEmoji(text.toString());
    }

    /**
     * Emoji, which the room can not show, become a white square.
     */
    public static String emojiToContent(String text) {
        if (!EmojiTools.containsEmoji(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Steps by code point, so a surrogate pair is tested and replaced as one character; e.g.
        // one character EmojiTools flags between two letters becomes a single square between them.
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            sb.append(EmojiTools.containsEmoji(ch) ? "\u25A1" : ch);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    public static String checkStr(String s) {
        return s == null ? "" : s;
    }

    public static int compareStr(String s1, String s2) {
        // Null strings compare as empty, and the order follows the collation rules of the Chinese
        // locale.
        return Collator.getInstance(Locale.CHINA).compare(checkStr(s1), checkStr(s2));
    }

    public static String encoderByMd5(String s) {
        try {
            // Hashes the UTF-8 bytes; each byte is masked to 0..255 and printed as two lower-case
            // hex digits, giving 32 characters. If the digest or the encoding is unavailable, the
            // input comes back unchanged.
            byte[] digest = MessageDigest.getInstance("MD5").digest(checkStr(s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The first maxLength characters followed by "..." when the text is longer.
     */
    public static String formatText(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        // E.g. a 20-character text with maxLength 16 gives the first 16 characters plus the
        // ellipsis, 19 in all; a text of exactly maxLength is kept whole.
        return text.length() > maxLength ? text.substring(0, maxLength) + ELLIPSIS : text;
    }

    public static String formatTitleLength(String title) {
        return formatText(title, 16);
    }

    public static String formatUserNameLength(String name) {
        return formatText(name, 8);
    }

    /**
     * A nick name without the emoji characters the lists can not show.
     */
    public static String filterNickName(String name) {
        // Null gives an empty string before any filtering.
        return name == null ? "" : EmojiTools.filterEmoji(name);
    }

    public static String filterMedalPraiseNickName(String name) {
        // Emoji are dropped first, then the name is cut to 8 characters.
        return formatUserNameLength(filterNickName(name));
    }

    /**
     * An amount in fen as yuan text, e.g. 1250 gives "¥12.50".
     */
    public static String getRMBText(int fen) {
        // Whole yuan come from integer division and the fen part is padded to two digits, so 1205
        // gives ¥12.05.
        return String.format(Locale.US, "\u00A5%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    /**
     * A duration in milliseconds as HH:mm:ss.
     */
    public static String getTime(long ms) {
        long seconds = ms / 1000;
        // E.g. 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, printed as
        // 01:02:05; hours do not wrap at 24.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A time in milliseconds as text; the format defaults to "yyyy-MM-dd HH:mm" and the zone to the
     * device's.
     */
    public static String timeStamp2Date(long time, String format, String timeZone) {
        // Each call builds its own formatter, so none is shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat(TextUtils.isEmpty(format) ? "yyyy-MM-dd HH:mm" : format,
                Locale.getDefault());
        if (!TextUtils.isEmpty(timeZone)) {
            // An unknown zone ID makes TimeZone fall back to GMT.
            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return sdf.format(new Date(time));
    }

    /**
     * The subject of the room that is being joined.
     */
    public static String getTitle() {
        return GLiveSharePreferences.getIns().getSubject();
    }

    /**
     * Free space of the external storage in MB.
     */
    public static long getSDFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        if (path == null || !path.exists()) {
            // Falls back to the internal data directory when there is no external storage path.
            path = Environment.getDataDirectory();
        }
        StatFs sf = new StatFs(path.getPath());
        // Bytes are divided down to whole MB, rounding down; e.g. 1,572,864 bytes gives 1.
        return sf.getAvailableBytes() / (1024 * 1024);
    }

    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // A file adds its length; a directory adds the sizes of everything below it, recursively,
        // and a listing that returns null counts as 0.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Where the screenshot for sharing is kept.
     */
    public static String getShareImgPath() {
        Context context = GLiveApplication.getAppContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            // The internal cache directory is used when the external cache is unavailable.
            dir = context.getCacheDir();
        }
        return new File(dir, "share_screenshot.png").getAbsolutePath();
    }

    /**
     * Capture orientation of the camera for a screen orientation.
     */
    public static int getVideoCaptureOrientation(int orientation) {
        // Landscape gives 2 and every other orientation gives 1.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }

    /**
     * The preview size nearest to the screen's aspect ratio, and then to its height.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null) {
            return null;
        }
        final double tolerance = 0.1;
        // Ratio and target height ignore which side is longer: 1080x1920 and 1920x1080 both give
        // about 1.78 and a target height of 1080.
        double targetRatio = (double) Math.max(w, h) / Math.min(w, h);
        int targetHeight = Math.min(w, h);
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // First pass: among sizes within 0.1 of the ratio, the one whose height is closest to
            // the target wins, and on a tie the earlier size stays. E.g. for a 1920x1080 screen, a
            // 1920x1080 size scores 0 and beats 1280x720 at 360.
            if (Math.abs(ratio - targetRatio) <= tolerance && Math.abs(size.height - targetHeight) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // When no size matched the ratio, the second pass takes the height closest to the target
        // regardless of shape; an empty list still returns null.
        if (optimal == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimal;
    }

    public static void initChatResource(Context context) {
        ChatResource.initChatResource(context);
    }

    /**
     * Device and app facts that go with an uploaded log.
     */
    public static String getLogDesc(Context context, boolean isCrash, boolean isApp) {
        // E.g. a crash in the app gives "crash,app " followed by the version, then the Android
        // release, then maker and model, separated by commas.
        return (isCrash ? "crash," : "") + (isApp ? "app " : "sdk ") + getVersionName(context)
                + ",Android " + Build.VERSION.RELEASE + "," + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Uploads the crash logs that are left from earlier runs.
     */
    public static void autoSendCrashLog(final Context context) {
        // Returns before starting a thread when neither a stack file nor a zipped stack file is
        // present.
        if (!GenseeLog.containsStackFile() && !GenseeLog.containsZipStackFile()) {
            return;
        }
        new Thread(() -> {
            // Each upload flushes the log first and then reports, off the main thread.
            GenseeLog.flush();
            int ret = GenseeLog.reportDiagonse(context, getLogDesc(context, true, true), ServiceType.TRAINING, true);
            GenseeLog.i(TAG, "autoSendCrashLog ret = " + ret);
        }).start();
    }

    /**
     * Sends the log from outside a room, telling the user how it went.
     */
    public static void directSendLog(final Activity activity, final boolean bOnlyReportStack) {
        GenseeToast.showToast(activity, R.string.gl_log_sending);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GenseeLog.flush();
            final int ret = GenseeLog.reportDiagonse(activity, getLogDesc(activity, false, true),
                    ServiceType.TRAINING, bOnlyReportStack);
            // A result of 200 counts as sent; any other code shows the failure toast, posted back
            // to the main thread.
            handler.post(() -> GenseeToast.showToast(activity,
                    ret == 200 ? R.string.gl_log_send_success : R.string.gl_log_send_failure));
        }).start();
    }

    /**
     * Sends the log from inside a room, with the room's diagnosis settings.
     */
    public static void selfSendLog(final Context context) {
        GenseeToast.showToast(context, R.string.gl_log_sending);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GenseeLog.flush();
            final String ret = RTLive.getIns().getRtSdk().reportDiagonse(getLogDesc(context, false, true), false, true);
            // Success needs the response text to contain the ok result tag; a null response counts
            // as failure.
            handler.post(() -> GenseeToast.showToast(context,
                    ret != null && ret.contains("<result>ok</result>") ? R.string.gl_log_send_success : R.string.gl_log_send_failure));
        }).start();
    }

    private static GSShareCallback shareCallback() {
        return GLiveApplication.getShareCallback();
    }

    public static void shareWX(Context context) {
        // Each share method here does nothing when no share callback is registered.
        if (shareCallback() != null) {
            shareCallback().onShareWX(context);
        }
    }

    public static void shareWXFriend(Context context) {
        if (shareCallback() != null) {
            shareCallback().onShareWXFriend(context);
        }
    }

    public static void shareQQ(Context context) {
        if (shareCallback() != null) {
            shareCallback().onShareQQ(context);
        }
    }

    public static void shareCopy(Context context) {
        if (shareCallback() != null) {
            shareCallback().onShareCopy(context);
        }
    }

    public static void shareSinaWeiboByActivity(Context context, Handler handler) {
        if (shareCallback() != null) {
            shareCallback().onShareSinaWeiboByActivity(context, handler);
        }
    }

    public static void shareWXImage(Activity activity, String path) {
        if (shareCallback() != null) {
            shareCallback().onShareWXImage(activity, path);
        }
    }

    public static void shareWXFriendImage(Activity activity, String path) {
        if (shareCallback() != null) {
            shareCallback().onShareWXFriendImage(activity, path);
        }
    }

    public static void shareQQImage(Activity activity, String path) {
        if (shareCallback() != null) {
            shareCallback().onShareQQImage(activity, path);
        }
    }

    public static void shareSinaWeiboImage(Activity activity, Handler handler, String path) {
        if (shareCallback() != null) {
            shareCallback().onShareSinaWeiboImage(activity, handler, path);
        }
    }
}
