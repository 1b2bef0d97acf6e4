// Stand-in for the QQ Connect SDK's entry class (the SDK is not served by a registry). It hands
// a share to the installed QQ app with a plain send intent, or reports that QQ is missing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class Tencent {
    /** The SDK's code for "QQ is not installed". */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** req_type of an image share; every other type shares a link. */
    private static final int REQ_TYPE_IMAGE = 5;

    private final Context context;
    private final String authority;

    private Tencent(Context context, String authority) {
        this.context = context.getApplicationContext();
        this.authority = authority;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(context, authority);
    }

    /**
     * params holds the SDK's keys: req_type, title, summary, targetUrl, imageLocalUrl, appName.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        if (params.getInt("req_type", 1) == REQ_TYPE_IMAGE) {
            String path = params.getString("imageLocalUrl");
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                listener.onError(new UiError(-5, "image not found", path));
                return;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, getUri(new File(path)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            String text = join(params.getString("title"), params.getString("summary"), params.getString("targetUrl"));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            activity.startActivity(intent);
            listener.onComplete(null);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }

    /**
     * A content uri of the app's FileProvider, or a file uri when the file lies outside it.
     */
    private Uri getUri(File file) {
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
