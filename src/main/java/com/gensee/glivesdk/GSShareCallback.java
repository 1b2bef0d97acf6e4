/*
 * Declares the share actions the live room leaves to the host app: a link share per target service
 * plus copy, and image shares that take an Activity and a path; only the Weibo entries also
 * receive a Handler.
 */
package com.gensee.glivesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Sharing is done by the host app, which holds the share SDK keys.
 */
public interface GSShareCallback {

    void onShareSinaWeiboByActivity(Context context, Handler mHandler);

    void onShareQQ(Context context);

    void onShareWX(Context context);

    void onShareWXFriend(Context context);

    void onShareCopy(Context context);

    void onShareWXImage(Activity context, String path);

    void onShareSinaWeiboImage(Activity context, Handler mHandler, String path);

    void onShareWXFriendImage(Activity context, String path);

    void onShareQQImage(Activity context, String path);
}
