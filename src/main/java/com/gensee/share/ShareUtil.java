/*
 * Shares the stored room's subject and address through WeChat, QQ, Weibo or the clipboard. Text
 * shares build their subject and description, and resolve the address, at each call. The WeChat
 * and QQ calls go through one shared Share object. Image shares pass only a file path on, with the
 * app name as the QQ title. Weibo messages go to AppApplication's IWBAPI.
 */
package com.gensee.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.gensee.AppApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.RTSharedPref;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;

/**
 * The app's sharing of the room that is open: its subject and share address go to WeChat, QQ,
 * Weibo or the clipboard.
 */
public class ShareUtil {

    private static final String TAG = "ShareUtil";
    /**
     * One Share instance serves every call.
     */
    private static final Share share = new Share();

    /**
     * Read from GLiveSharePreferences at each call, so the room stored last is the one shared.
     */
    private static String subject() {
        return GLiveSharePreferences.getIns().getSubject();
    }

    private static String shareAddr() {
        String url = GLiveSharePreferences.getIns().getShareAddr();
        // An empty share address falls back to the room's class web address.
        return "".equals(url) ? RTSharedPref.getIns().getString("class.info.web.url", "") : url;
    }

    private static String desc(Context context) {
        // gl_share_desc is formatted with the subject as its only argument.
        return context.getString(R.string.gl_share_desc, subject());
    }

    public static void shareQQ(Context context) {
        // QQ receives the app name as the title, then the subject, the description and the
        // address.
        share.shareQQ(context, context.getString(R.string.app_name), subject(), desc(context), shareAddr());
    }

    public static void shareWX(Context context) {
        // Only the last argument differs between the two WeChat targets: true here, false in
        // shareWXFriend.
        share.shareWX(context, subject(), desc(context), shareAddr(), true);
    }

    public static void shareWXFriend(Context context) {
        share.shareWX(context, subject(), desc(context), shareAddr(), false);
    }

    public static void shareCopy(Context context) {
        share.shareCopy(context, shareAddr());
    }

    public static void shareWXImage(Activity activity, String path) {
        share.shareWXImage(activity, true, path);
    }

    public static void shareWXFriendImage(Activity activity, String path) {
        share.shareWXImage(activity, false, path);
    }

    public static void shareQQImage(Activity activity, String path) {
        share.shareQQImage(activity, activity.getString(R.string.app_name), path);
    }

    public static void shareSinaWeiboByActivity(Context context, Handler handler) {
        TextObject text = new TextObject();
        // Weibo gets a single text: the description, a space, then the address.
        text.text = desc(context) + " " + shareAddr();
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        shareWeibo(context, message);
    }

    public static void shareSinaWeiboImage(Activity activity, Handler handler, String path) {
        ImageObject image = new ImageObject();
        image.setImagePath(path);
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.imageObject = image;
        shareWeibo(activity, message);
    }

    private static void shareWeibo(Context context, WeiboMultiMessage message) {
        IWBAPI api = AppApplication.getWBAPI();
        // Weibo needs an Activity to start from and the IWBAPI kept by AppApplication; without
        // either, the share is logged and dropped.
        if (api == null || !(context instanceof Activity)) {
            GenseeLog.w(TAG, "weibo share needs an activity and the registered api");
            return;
        }
        api.shareMessage((Activity) context, message, false);
    }
}
