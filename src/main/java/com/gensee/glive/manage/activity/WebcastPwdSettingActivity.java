/*
 * Changes the account password. Each of the three input views (current, new, confirm) reports
 * every change to checkCommitStatus, which enables the title bar's right button only when all
 * three are 6 to 15 characters long. That button runs save(), which checks the fields in order and
 * stops at the first failure with an error dialog; otherwise it sends ReqMultiple.modifyPwd. A
 * successful reply stores the new password locally and closes the screen.
 */
package com.gensee.glive.manage.activity;

import android.os.Bundle;
import android.view.View;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glive.BackgroudLoginActivity;
import com.gensee.glive.manage.service.IHttpProxyResp;
import com.gensee.glive.manage.service.ReqMultiple;
import com.gensee.glive.manage.service.RespBase;
import com.gensee.glive.manage.view.InputEditView;
import com.gensee.holder.BaseHolder;
import com.gensee.util.GenseeUtils;
import com.gensee.view.GsTitleBar;
import com.gensee.webcast.R;

public class WebcastPwdSettingActivity extends BackgroudLoginActivity {

    private InputEditView mCurrentInputView;
    private InputEditView mNewInputView;
    private InputEditView mSureInputView;

    /**
     * Inclusive length bounds: 6 and 15 characters pass, 5 and 16 fail.
     */
    private final int MIN_LENGTH = 6;
    private final int MAX_LENGTH = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcast_pwd_setting_layout);
        setStatusBar(0xffffffff);
        rootView = findViewById(R.id.pwd_set_root_view);
        baseHolder = new WebcastPwdSetHolder(rootView, null);
    }

    private class WebcastPwdSetHolder extends BaseHolder {

        private GsTitleBar gsTitleBar;

        public WebcastPwdSetHolder(View rootView, Object param) {
            super(rootView, param);
        }

        @Override
        protected void initData(Object param) {
        }

        @Override
        protected void initComp(Object param) {

            mCurrentInputView = (InputEditView) findViewById(R.id.current_pwd_iev);
            mCurrentInputView.setOnInputEditViewListener(new MyOnInputEditViewListener());

            mNewInputView = (InputEditView) findViewById(R.id.new_pwd_iev);
            mNewInputView.setOnInputEditViewListener(new MyOnInputEditViewListener());

            mSureInputView = (InputEditView) findViewById(R.id.sure_pwd_iev);
            mSureInputView.setOnInputEditViewListener(new MyOnInputEditViewListener());

            gsTitleBar = (GsTitleBar) findViewById(R.id.gsTitleBar);
            gsTitleBar.setRightBtnClickListener(() -> save());

            // Runs once after binding, so the button starts disabled while the fields are empty.
            checkCommitStatus();
        }

        @Override
        public void onClick(View view) { }

        private void save() {
            // The && chain stops at the first failing check, so at most one error dialog appears.
            // For the current password only the minimum is tested here; the button state already
            // needs it to be at most 15.
            if (isCheckCurrentPwd() && isCheckNewPwd() && isCheckSurePwd()) {
                startLoading();
                String newPwd = mNewInputView.getEditText().toString();
                ReqMultiple.modifyPwd(mCurrentInputView.getEditText().toString(),
                        newPwd, new IHttpProxyResp() {
                            @Override
                            public void onResp(RespBase data) {
                                // The loading indicator stops for every reply. The password is
                                // stored, the screen finished and the keyboard hidden only if
                                // checkParams accepts the reply.
                                stopLoading();
                                if (checkParams(data)) {
                                    onPasswordChange(newPwd);
                                    finish();
                                    GenseeUtils.hideSoftInputmethod(getContext());
                                }
                            }
                        });
            }

        }

        private void onPasswordChange(String newPwd) {
            // Keeps the saved login password under "login_pwd" in step with the one just accepted
            // by the server.
            GLiveSharePreferences.getIns().edit().putString("login_pwd", newPwd).commit();
        }

        private boolean isCheckCurrentPwd() {

            if (mCurrentInputView.getEditText().length() < MIN_LENGTH) {
                showCancelErrMsg(getString(R.string.list_pwd_input_current_err), getString(R.string.i_known));
                return false;
            } else {
                return true;
            }
        }

        private boolean isCheckNewPwd() {

            if (mNewInputView.getEditText().length() < MIN_LENGTH || mNewInputView.getEditText().length() > MAX_LENGTH) {
                showCancelErrMsg(getString(R.string.list_pwd_input_new_error), getString(R.string.i_known));
                return false;
            } else {
                return true;
            }
        }

        private boolean isCheckSurePwd() {

            // The new and confirm texts must match exactly; two in-range lengths are not enough,
            // so "abcdef" against "abcdeg" fails here.
            if (!mNewInputView.getEditText().equals(mSureInputView.getEditText())) {
                showCancelErrMsg(getString(R.string.list_pwd_input_sure_error), getString(R.string.i_known));
                return false;
            } else return true;
        }

        private void checkCommitStatus() {

            // All three lengths must lie in 6..15 for the button to be selected and enabled.
            // Otherwise it is shown unselected and disabled.
            if (!mCurrentInputView.getEditText().isEmpty() && !mNewInputView.getEditText().isEmpty() && !mSureInputView.getEditText().isEmpty() && mCurrentInputView.getEditText().length() >= MIN_LENGTH && mCurrentInputView.getEditText().length() <= MAX_LENGTH && mNewInputView.getEditText().length() >= MIN_LENGTH && mNewInputView.getEditText().length() <= MAX_LENGTH && mSureInputView.getEditText().length() >= MIN_LENGTH && mSureInputView.getEditText().length() <= MAX_LENGTH) {
                gsTitleBar.rightTv.setSelected(true);
                gsTitleBar.rightTv.setEnabled(true);
            } else {
                gsTitleBar.rightTv.setSelected(false);
                gsTitleBar.rightTv.setEnabled(false);
            }
        }

        /**
         * Each field gets its own instance, but every instance only re-runs checkCommitStatus on
         * text changes and ignores focus changes.
         */
        private class MyOnInputEditViewListener implements InputEditView.OnInputEditViewListener {

            @Override
            public void onInputChange(String inputData) {
                checkCommitStatus();
            }

            @Override
            public void onFocusChange(boolean isFocus) {
            }
        }
    }
}
