/*
 * Handles launches through a URI scheme. On a VIEW intent, an open pad or live screen is brought
 * forward instead. Otherwise the text after the scheme's "://" becomes the launch code, a few
 * settings are stored, and RTLive is set up with the handler before joining. RTLive reports back
 * through the handler: 1018 and 1012 enter the room, and 1000 may show an error that closes this
 * screen. Launches that are not VIEW go to an open room screen or to the join selection screen,
 * then finish.
 */
package com.gensee.glive;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gensee.app.ActivityManager;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.RTSharedPref;
import com.gensee.core.RTLive;
import com.gensee.glive.join.JoinSelectActivity;
import com.gensee.glive.live.JumpToLive;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.glive.pad.PadReceiverActivity;
import com.gensee.permission.PermissionFail;
import com.gensee.permission.PermissionSucceed;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.webcast.R;

/**
 * Webstartup 直播流程
 */
public class WebStartupActivity extends StartUpActivity {
    /**
     * Launch code taken from the URI; it stays empty until a VIEW intent with data arrives, and
     * stepInto passes it on to JumpToLive.
     */
    private String lanchCode = "";
    /**
     * Bound to the looper of the thread that builds the activity; initView gives it to RTLive,
     * which posts join results here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // isLeave is false here, so the video mode passed on is 0.
                case 1018:
                    if (GenseeUtils.isPad(WebStartupActivity.this)) {
                        stepInto(PadReceiverActivity.class, false);
                    } else {
                        stepInto(LiveAcitivity.class, false);
                    }
                    break;
                case 1000:
                    // The unboxing cast requires msg.obj to hold an Integer.
                    int reason = (int) msg.obj;
                    int msgId = 0;
                    if (reason == 1011) {
                        msgId = R.string.join_panelist;
                    } else if (reason == -1) {
                        msgId = R.string.join_webcast_err_param;
                    }

                    // Only reasons 1011 and -1 have a message; any other reason leaves msgId at 0
                    // and shows nothing.
                    if (msgId > 0) {
                        showErrMsg("", getString(msgId), getString(R.string.i_known), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing the error finishes the startup screen.
                                finish();
                            }
                        });
                    }
                    break;
                case 1012:
                    // isLeave is true, so the stored publish video mode is used, defaulting to 3.
                    stepInto(LiveAcitivity.class, true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_startup_layout);
    }

    private void initView() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            //leave after join ,then scheme launch glive
            if (ActivityManager.getIns().havePadReceiverActivity()) {
                Intent backIntent = new Intent(WebStartupActivity.this,
                        PadReceiverActivity.class);
                startActivity(backIntent);
                finish();
                return;
            } else if (ActivityManager.getIns().haveLiveActivity()) {
                Intent backIntent = new Intent(WebStartupActivity.this,
                        LiveAcitivity.class);
                startActivity(backIntent);
                finish();
                return;
            }

            String ischeme = intent.getScheme();
            Uri uri = intent.getData();
            // With no data the activity just stays open, with no join and no finish.
            if (uri != null) {
                lanchCode = "";
                String uString = uri.toString();
                String scheme = uri.getScheme();

                if (!StringUtil.isEmpty(uString) && !StringUtil.isEmpty(scheme)) {
                    lanchCode = uString.substring(scheme.length() + 3);
                    // Any scheme containing "genseets" stores training type 1; every other scheme
                    // stores 0.
                    RTSharedPref.getIns().putInt("client.training.type",
                            scheme.contains("genseets") ? 1 : 0);
                }

                // Default saved video size of 640x480 is stored before RTLive is set up.
                RTSharedPref.getIns().putInt("save.video.width", 640);
                RTSharedPref.getIns().putInt("save.video.height", 480);
                GenseeLog.initLog(this);
                String versionName = GenseeUtils.getVersionName(this);
                RTSharedPref.getIns().putString("app.version", versionName);
                // initResource runs before joinWithWebStartup so the join's results reach this
                // handler.
                RTLive.getIns().initResource(getApplicationContext(), handler);
                RTLive.getIns().joinWithWebStartup(lanchCode);

                GenseeLog.d(TAG, "uri " + uri + " \n lanchCode = " + lanchCode + "\n scheme = " + scheme + " \nischeme" + ischeme);
            }
        } else {
            // A plain launch (not VIEW) never joins; it sends the user to an open room or to join
            // selection, then finishes.
            if (ActivityManager.getIns().havePadReceiverActivity()) {
                Intent backIntent = new Intent(WebStartupActivity.this, PadReceiverActivity.class);
                startActivity(backIntent);
            } else if (ActivityManager.getIns().haveLiveActivity()) {
                Intent backIntent = new Intent(WebStartupActivity.this, LiveAcitivity.class);
                startActivity(backIntent);
            } else {
                Intent backIntent = new Intent(WebStartupActivity.this, JoinSelectActivity.class);
                startActivity(backIntent);
            }
            finish();
        }
    }

    private void stepInto(Class<?> clazz, boolean isLeave) {
        // The stored video mode is read only when isLeave is true; otherwise 0 is sent.
        JumpToLive.jumpToLive(WebStartupActivity.this, "APP_WEB_START",
                isLeave ? GLiveSharePreferences.getIns().getInt("glive.pub.video.mode", 3) : 0, lanchCode, null, null);
    }

    @Override
    protected void go() {
        // Both permission callbacks call go, so startup runs whether or not permission is granted.
        initView();
    }

    @PermissionSucceed(requestCode = 1000)
    protected void permissionStorageSucceed() {
        go();
    }

    @PermissionFail(requestCode = 1000)
    protected void permissionStorageFail() {
        // Denial is only logged; the launch flow still runs.
        go();
        GenseeLog.i(TAG, "permissionFail requestCode = 1000");
    }
}
