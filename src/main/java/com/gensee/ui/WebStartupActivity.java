/*
 * Entry point for links that open a live session. For a VIEW intent it takes a launch code from
 * the URI, stores engine settings in RTSharedPref and hands the code to RTLive, whose replies
 * arrive as messages on handler. The handler either shows a refused join in a dialog that finishes
 * the screen, or enters the room through stepInto. If a pad-receiver or live activity already
 * exists, or the intent is not VIEW, the screen forwards and finishes without joining.
 */
package com.gensee.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gensee.common.RTSharedPref;
import com.gensee.glivesdk.GSRoomManager;
import com.gensee.app.ActivityManager;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.glive.pad.PadReceiverActivity;
import com.gensee.permission.PermissionFail;
import com.gensee.permission.PermissionSucceed;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.webcast.R;

/**
 * 活动启动中心
 */
public class WebStartupActivity extends StartUpActivity {

    /**
     * Launch code parsed from the link; stays empty when the URI string or its scheme is empty.
     */
    private String lanchCode = "";
    /**
     * True when the link's scheme contains genseets; stepInto writes it to client.training.type
     * again.
     */
    private boolean isTraining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_web_startup_layout);
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // Message 1000 carries an int result in obj; only the panelist role and -1
                    // give a dialog, any other value leaves tip at 0 and shows nothing.
                    int res = (int) msg.obj;
                    int tip = 0;
                    if (res == RTLive.JR_PANELIST) {
                        //参会角色是讲师
                        tip = R.string.join_panelist;
                    } else if (res == -1) {
                        //参数错误
                        tip = R.string.gl_join_webcast_err_param;
                    }

                    if (tip > 0) {
                        showErrMsg("", getString(tip), getString(R.string.i_known), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                    break;
                case 1012:
                    // Message 1012 enters LiveAcitivity in good mode, which reads the video mode
                    // from preferences.
                    stepInto(LiveAcitivity.class, true);
                    break;
                case 1018:
                    // Message 1018 sends pads to PadReceiverActivity and phones to LiveAcitivity,
                    // both outside good mode.
                    if (GenseeUtils.isPad(WebStartupActivity.this)) {
                        stepInto(PadReceiverActivity.class, false);
                    } else {
                        stepInto(LiveAcitivity.class, false);
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void initView() {
        Intent intent = getIntent();
        // An open room takes priority over the link: the user is returned to it and the new launch
        // code is not joined.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (ActivityManager.getIns().havePadReceiverActivity()) {
                startActivity(new Intent(WebStartupActivity.this, PadReceiverActivity.class));
                finish();
                return;
            } else if (ActivityManager.getIns().haveLiveActivity()) {
                startActivity(new Intent(WebStartupActivity.this, LiveAcitivity.class));
                finish();
                return;
            }

            String scheme = intent.getScheme();
            Uri uri = getIntent().getData();
            if (uri != null) {
                String uriStr = uri.toString();
                String strScheme = uri.getScheme();
                String lanchCode = "";
                if (!StringUtil.isEmpty(uriStr) && !StringUtil.isEmpty(strScheme)) {
                    lanchCode = uriStr.substring(strScheme.length() + 3);
                    boolean isTraining = strScheme.contains("genseets");
                    RTSharedPref.getIns().putInt("client.training.type", isTraining ? 1 : 0);
                    this.isTraining = isTraining;
                }

                // A fixed 640x480 save-video size is written each time a link is handled.
                RTSharedPref.getIns().putInt("save.video.width", 640);
                RTSharedPref.getIns().putInt("save.video.height", 480);
                GenseeLog.initLog(this);
                this.lanchCode = lanchCode;

                String versionName = GenseeUtils.getVersionName(WebStartupActivity.this);
                RTSharedPref.getIns().putString("app.version", versionName);
                // The handler is given to RTLive before the join starts.
                RTLive.getIns().initResource(getApplicationContext(), handler);
                RTLive.getIns().joinWithWebStartup(lanchCode);
                GenseeLog.d(TAG, "uri " + uri + " \n lanchCode = " + lanchCode + "\n scheme = " + strScheme + " \nischeme" + scheme);
            }
        } else {
            // Without a VIEW intent there is no code to join, so the activity only forwards and
            // closes.
            if (ActivityManager.getIns().havePadReceiverActivity()) {
                startActivity(new Intent(WebStartupActivity.this, PadReceiverActivity.class));
            } else if (ActivityManager.getIns().haveLiveActivity()) {
                startActivity(new Intent(WebStartupActivity.this, LiveAcitivity.class));
            } else {
                startActivity(new Intent(WebStartupActivity.this, JoinSelectActivity.class));
            }
            finish();
        }
    }

    private void stepInto(Class<?> clazz, boolean isGoodMode) {
        // Marks this entry as not coming from the live list before jumping to the room.
        GSRoomManager.isFromLiveList = false;
        // The link check's release cleared the engine prefs: the training type is stored again for
        // the room's join, and the room's subject and a viewer's link are kept for sharing as a join
        // does. A host key is never shared: the host's room shares the room's class.info.web.url.
        RTSharedPref.getIns().putInt("client.training.type", isTraining ? 1 : 0);
        GLiveSharePreferences.getIns().putSubject(RTLive.getIns().getRoomTitle());
        // Good mode stores an empty share address; otherwise the full link string is stored.
        GLiveSharePreferences.getIns().putShareAddr(isGoodMode ? "" : getIntent().getDataString());
        int type = 0;
        if (isGoodMode) {
            // Only good mode reads glive.pub.video.mode, defaulting to 3; other entries pass 0.
            type = GLiveSharePreferences.getIns().getInt("glive.pub.video.mode", 3);
        }
        GSRoomManager.jumpToLiveRoom(this, "APP_WEB_START", type, lanchCode, null, null, true);
    }

    @Override
    protected void go() {
        initView();
    }

    /**
     * 申请赋予权限结果回调
     */

    @PermissionSucceed(requestCode = 1000)
    protected void permissionStorageSucceed() {
        go();
    }

    @PermissionFail(requestCode = 1000)
    protected void permissionStorageFail() {
        // A refused permission still continues to initView.
        go();
        GenseeLog.i(TAG, "permissionFail requestCode = 1000");
    }
}
