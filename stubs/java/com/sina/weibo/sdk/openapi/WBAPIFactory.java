// Stand-in for the Weibo SDK (its served package needs native libraries that exist only for
// Android devices): hands a share to the installed Weibo app with a plain send intent, a picture
// as a content address of the app's FileProvider (authority: the package name plus ".fileprovider").
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.io.File;

public class WBAPIFactory {

    private static final String TAG = "WBAPI";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                this.authInfo = authInfo;
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                if (authInfo == null) {
                    Log.w(TAG, "shareMessage before registerApp");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WEIBO_PACKAGE);
                if (message.imageObject != null && message.imageObject.imagePath != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".fileprovider", new File(message.imageObject.imagePath)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message.textObject == null ? "" : message.textObject.text);
                }
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "Weibo is not installed");
                }
            }
        };
    }
}
