/*
 * Startup screen for the full-page SDK build. Once the base class's privacy and permission steps
 * call go(), it shows the startup layout. If credentials are saved in GLiveSharePreferences, it
 * logs in with them automatically. Otherwise it waits one second, opens the next screen and
 * finishes. The next screen is the base live activity class registered with ActivityManager when
 * one exists, otherwise JoinSelectActivity.
 */
package com.gensee.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.app.ActivityManager;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.permission.PermissionFail;
import com.gensee.permission.PermissionSucceed;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.sitemanage.holder.login.AutoLoginHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

/**
 * SDK全页面，专用启动页
 */
public class DesktopStartUpActivity extends StartUpActivity {

    /**
     * Delay in milliseconds before initView runs when auto-login is skipped.
     */
    public final static int waitTime = 1000;
    private AutoLoginHolder mAutoLoginHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Finishes after starting the next screen, so Back does not return to the startup page.
     */
    private void initView() {
        Class c = ActivityManager.getIns().getBaseLiveActivity();
        if (c != null) {
            startActivity(new Intent(DesktopStartUpActivity.this, c));
        } else {
            startActivity(new Intent(DesktopStartUpActivity.this, JoinSelectActivity.class));
        }
        finish();
    }

    @Override
    protected void go() {
        GenseeLog.initLog(this);
        View v = LayoutInflater.from(this).inflate(R.layout.gl_startup_layout, null);
        setContentView(v);
        Class c = ActivityManager.getIns().getBaseLiveActivity();
        mAutoLoginHolder = new AutoLoginHolder(v, null);
        String sharpAccount = GLiveSharePreferences.getIns().getString("login_account", "");
        String sharpDoamin = GLiveSharePreferences.getIns().getString("login_domain", "");
        String sharpPwd = GLiveSharePreferences.getIns().getString("login_pwd", "");
        int sharpType = GLiveSharePreferences.getIns().getInt("service_type", 0);
        // Auto-login needs all three saved strings non-empty and no registered live class; e.g. an
        // empty saved password with no live class still takes the delayed path to
        // JoinSelectActivity.
        if ("".equals(sharpAccount) || "".equals(sharpDoamin) || "".equals(sharpPwd) || c != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DesktopStartUpActivity.this.initView();
                }
            }, waitTime);
        } else {
            mAutoLoginHolder.login(sharpDoamin, sharpAccount, sharpPwd, sharpType);
        }
    }

    /**
     * 申请赋予权限结果回调
     */
    @PermissionSucceed(requestCode = 1000)
    protected void permissionStorageSucceed() {
        go();
    }

    /**
     * Startup continues whether the permission is granted or refused.
     */
    @PermissionFail(requestCode = 1000)
    protected void permissionStorageFail() {
        go();
        GenseeLog.i(TAG, "permissionFail requestCode = 1000");
    }
}
