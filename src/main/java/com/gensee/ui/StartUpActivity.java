/*
 * Shared startup sequence for subclasses. onCreate shows the privacy-policy dialog. When the user
 * accepts, crash reporting is initialized and the flow moves to a one-time permission explanation
 * or straight to go(), which each subclass implements to open its own screen. A flag in
 * GLiveSharePreferences records that the explanation was shown, so later launches skip it.
 */
package com.gensee.ui;

import android.Manifest;
import android.os.Bundle;

import com.gensee.AppApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.privacy.PrivacyPolicyDialog;
import com.gensee.ui.privacy.PrivacyPolicyUtil;
import com.gensee.webcast.R;

public abstract class StartUpActivity extends BaseActivity {
    protected static final String KEY_PERMISSION_REQUEST = "KEY_PERMISSION_REQUEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        step1();
    }

    private void step1() {
        PrivacyPolicyUtil.showPrivacyPolicyDilaog(this, new PrivacyPolicyDialog.OnPrivacyPolicyListener() {
            @Override
            public void onPrivacyPolicySure() {
                // Bugly starts only after the policy is accepted; the cancel callback runs
                // nothing.
                AppApplication.initBugly();
                boolean showed = GLiveSharePreferences.getIns().getBoolean("isStep2Showed");
                if (!showed) {
                    step2();
                } else {
                    step3();
                }
            }

            @Override
            public void onPrivacyPolicyCancel(boolean hasSure) {
            }
        });
    }

    /**
     * 权限说明提示
     */
    private void step2() {
        showErrMsg("", getString(R.string.gl_gs_permission_text), getString(R.string.i_known), (dialog, which) -> {
            dialog.dismiss();
            step3();
        });
        // The flag is written as soon as the dialog is shown, not when it is dismissed.
        GLiveSharePreferences.getIns().putBoolean("isStep2Showed", true);
    }

    private void step3() {
        go();
    }

    protected abstract void go();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result and this activity to PermissionsHelper; subclasses mark their handlers
        // for request code 1000 with @PermissionSucceed and @PermissionFail.
        PermissionsHelper.requestPermissionResult(StartUpActivity.this, requestCode, permissions);
    }

    /**
     * 应用内权限申请
     */
    private void processRuntimePermission() {
        PermissionsHelper.with(StartUpActivity.this)
                .requestCode(1000)
                //存储卡读写、相机、录音权限
                .requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .request();
    }
}
