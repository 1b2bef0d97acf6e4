/*
 * Home screen for joining a live session. It wires buttons for scanning a code, entering text,
 * site login, sending the log and opening the service agreement and privacy policy, and shows the
 * app name and version. An intent extra can send the user straight on to site configuration or the
 * live list. On each resume it shows a pending host-role notice or a network warning, lets
 * UrlJoinHolder read the clipboard, and calls ActivityManager.removeAllExceptOne with itself.
 * Pressing back ends the whole process.
 */
package com.gensee.ui.join;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.app.ActivityManager;
import com.gensee.app.GLiveApplication;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.holder.UrlJoinHolder;
import com.gensee.ui.privacy.PrivacyPolicyUtil;
import com.gensee.ui.sitemanage.activity.LiveListActivity;
import com.gensee.ui.sitemanage.activity.SiteConfigActivity;
import com.gensee.webcast.R;

/**
 * 加入选择页面，提供三种方式加入直播
 *
 */
public class JoinSelectActivity extends BaseActivity {
    /* 版本信息 */
    private TextView tvAppName, tvAppVersion;
    /**
     * Wraps the url_join_rl view; onResume has it parse the clipboard each time the screen
     * returns.
     */
    private UrlJoinHolder mUrlJoinHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_select_layout);
        /* 扫码加入 */
        findViewById(R.id.join_scan_tv).setOnClickListener(
                onClickListener);
        /* 文本加入 */
        findViewById(R.id.join_text_ly).setOnClickListener(
                onClickListener);
        findViewById(R.id.bt_login).setOnClickListener(onClickListener);
        findViewById(R.id.crash_report_iv).setOnClickListener(onClickListener);
        findViewById(R.id.tvPrivacy).setOnClickListener(onClickListener);
        findViewById(R.id.tvPolicy).setOnClickListener(onClickListener);

        initVersion();

        // 1 opens SiteConfigActivity and 2 opens LiveListActivity on top of this screen; 0, the
        // default, or any other value stays here.
        int autoLogin = getIntent().getIntExtra(
                "MANAGE_AUTO_LOGIN", 0);
        if (autoLogin == 1) {
            startActivity(new Intent(this, SiteConfigActivity.class));

        } else if (autoLogin == 2) {
            startActivity(new Intent(this, LiveListActivity.class));

        }
        mUrlJoinHolder = new UrlJoinHolder(findViewById(R.id.url_join_rl));

    }

    /**
     * One listener for all six clickable views, dispatched by view id; the crash-report icon sends
     * the log directly with false as the second argument.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.join_scan_tv) {
                joinScan();
            } else if (v.getId() == R.id.join_text_ly) {
                joinText();
            }
            else if (v.getId() == R.id.bt_login) {
                siteConfig();
            } else if (v.getId() == R.id.crash_report_iv) {
                GenseeUtils.directSendLog(JoinSelectActivity.this, false);
            }
            else if (v.getId() == R.id.tvPolicy) {
                PrivacyPolicyUtil.jumpToServiceAgreementDetail(JoinSelectActivity.this);
            }
            else if (v.getId() == R.id.tvPrivacy) {
                PrivacyPolicyUtil.jumpToPrivacyPolicyDetail(JoinSelectActivity.this);
            }
        }
    };

    /**
     * The app name is the fixed text G-Cast, and the version is the version name from GenseeUtils
     * prefixed with V.
     */
    protected void initVersion() {

        tvAppName = (TextView) findViewById(R.id.about_name_tv);
        tvAppVersion = (TextView) findViewById(R.id.about_version_tv);
        tvAppName.setText("G-Cast");

        tvAppVersion.setText("V" + GenseeUtils.getVersionName(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The host-role flag is a static application field, cleared only when the dialog button is
        // pressed, so the notice reappears on later resumes until then; the network warning shows
        // only when no host-role notice does.
        if (GLiveApplication.bHostRoleDown) {
            showErrMsg("", getString(R.string.gl_host_role_change),
                    getString(R.string.i_known), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            GLiveApplication.bHostRoleDown = false;
                        }
                    });
        }
        else if (!GenseeUtils.isNetEnable(this)) {
            showCancelErrMsg(getString(R.string.net_disconnect), getString(R.string.i_known));
        }

        // Runs on every resume, so a link copied in another app is picked up when the user comes
        // back.
        if (null != mUrlJoinHolder) {
            mUrlJoinHolder.parseClipBoardContent(this);

        }

        ActivityManager.getIns().removeAllExceptOne(this);
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity first; then the process is killed and System.exit runs, so
        // back from this screen ends the app instead of returning to another activity.
        super.onBackPressed();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 扫码加入
     */
    private void joinScan() {
        startIntent(ScanActivity.class);
    }

    /**
     * 文本加入
     */
    private void joinText() {
        startIntent(JoinTextActivity.class);
    }


    private void siteConfig() {
        startIntent(SiteConfigActivity.class);
    }

}
