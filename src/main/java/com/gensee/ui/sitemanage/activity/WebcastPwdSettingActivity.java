/*
 * Password change screen with three inputs for the current, new and confirmed password. Every text
 * change in any input re-runs checkCommitStatus, which enables the title bar's right button only
 * while all three lengths lie between MIN_LENGTH and MAX_LENGTH. Tapping that button runs save,
 * which validates again, shows loading and sends the current and new password through
 * ReqMultiple.modifyPwd. On a successful response the new password is written to
 * GLiveSharePreferences under login_pwd, the screen finishes and the soft keyboard is hidden.
 */
package com.gensee.ui.sitemanage.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.holder.BaseHolder;
import com.gensee.util.GenseeUtils;
import com.gensee.view.GsTitleBar;
import com.gensee.ui.sitemanage.service.IHttpProxyResp;
import com.gensee.ui.sitemanage.service.ReqMultiple;
import com.gensee.ui.sitemanage.service.RespBase;
import com.gensee.ui.sitemanage.view.InputEditView;
import com.gensee.webcast.R;

public class WebcastPwdSettingActivity extends BackgroudLoginActivity {

    private InputEditView mCurrentInputView, mNewInputView, mSureInputView;

    /**
     * Inclusive length bounds in characters: a 6- or 15-character entry passes, while 5 or 16
     * characters fail.
     */
    private final int MIN_LENGTH = 6;
    private final int MAX_LENGTH = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcast_pwd_setting_layout);
        setStatusBar(Color.WHITE);
        this.rootView = findViewById(R.id.pwd_set_root_view);
        this.baseHolder = new WebcastPwdSetHolder(rootView, null);
    }

    private class WebcastPwdSetHolder extends BaseHolder {
        private GsTitleBar gsTitleBar;
        public WebcastPwdSetHolder(View rootView, Object params) {
            super(rootView, params);
        }

        @Override
        protected void initData(Object o) {

        }

        @Override
        protected void initComp(Object o) {
            mCurrentInputView = (InputEditView) findViewById(R.id.current_pwd_iev);
            mCurrentInputView.setOnInputEditViewListener(new MyOnInputEditViewListener());
            mNewInputView = (InputEditView) findViewById(R.id.new_pwd_iev);
            mNewInputView.setOnInputEditViewListener(new MyOnInputEditViewListener());
            mSureInputView = (InputEditView) findViewById(R.id.sure_pwd_iev);
            mSureInputView.setOnInputEditViewListener(new MyOnInputEditViewListener());

            gsTitleBar = (GsTitleBar) findViewById(R.id.gsTitleBar);
            gsTitleBar.setRightBtnClickListener(() -> {
                save();
            });
            // Runs once after the listeners are attached, so the button's enabled state matches
            // the fields' contents before any typing.
            checkCommitStatus();
        }

        @Override
        public void onClick(View v) {

        }

        private void save(){
            // The checks run in order and short-circuit, so only the first failing rule shows its
            // dialog; for example, a 4-character current password stops here before the new
            // password is checked.
            if(!isCheckCurrentPwd() || !isCheckNewPwd() || !isCheckSurePwd()){
                return;
            }

            startLoading();
            // newPwd is captured before the request so that the callback stores exactly the value
            // that was sent.
            String newPwd = mNewInputView.getEditText().toString();
            ReqMultiple.modifyPwd(mCurrentInputView.getEditText().toString(), newPwd, new IHttpProxyResp() {
                @Override
                public void onResp(RespBase respBase) {
                    // Loading stops on every response; preferences, finish and keyboard hiding
                    // happen only when checkParams reports success, otherwise the screen stays
                    // open.
                    stopLoading();
                    boolean success = checkParams(respBase);
                    if (success) {
                        onPasswordChange(newPwd);
                        finish();
                        GenseeUtils.hideSoftInputmethod(getContext());
                    }
                }
            });
        }

        private void onPasswordChange(String newPwd){
            GLiveSharePreferences sp = GLiveSharePreferences.getIns();
            sp.edit()
                    .putString("login_pwd", newPwd)
                    .commit();
        }

        private boolean isCheckCurrentPwd(){
            // A current password shorter than 6 characters shows an error dialog and blocks
            // saving.
            if(mCurrentInputView.getEditText().length() < MIN_LENGTH){
                showCancelErrMsg(getString(R.string.list_pwd_input_current_err), getString(R.string.i_known));
                return false;
            }
            return true;
        }

        private boolean isCheckNewPwd(){
            if(mNewInputView.getEditText().length() < MIN_LENGTH
                    || mNewInputView.getEditText().length() > MAX_LENGTH){
                showCancelErrMsg(getString(R.string.list_pwd_input_new_error), getString(R.string.i_known));
                return false;
            }
            return true;
        }

        private boolean isCheckSurePwd(){
            // Plain string equality, so the confirmation must match the new password exactly,
            // including case and spaces; because the two must be equal, the length rule in
            // isCheckNewPwd also covers it.
            if(!mNewInputView.getEditText().equals(mSureInputView.getEditText())){
                showCancelErrMsg(getString(R.string.list_pwd_input_sure_error), getString(R.string.i_known));
                return false;
            }
            return true;
        }

        /**
         * Only toggles the button's selected and enabled states; the error dialogs come solely
         * from the checks in save.
         */
        private void checkCommitStatus(){
            if(!mCurrentInputView.getEditText().isEmpty()
                    && !mNewInputView.getEditText().isEmpty()
                    && !mSureInputView.getEditText().isEmpty()
                    && mCurrentInputView.getEditText().length() >= MIN_LENGTH
                    && mCurrentInputView.getEditText().length() <= MAX_LENGTH
                    && mNewInputView.getEditText().length() >= MIN_LENGTH
                    && mNewInputView.getEditText().length() <= MAX_LENGTH
                    && mSureInputView.getEditText().length() >= MIN_LENGTH
                    && mSureInputView.getEditText().length() <= MAX_LENGTH){
                gsTitleBar.rightTv.setSelected(true);
                gsTitleBar.rightTv.setEnabled(true);
            }else{
                gsTitleBar.rightTv.setSelected(false);
                gsTitleBar.rightTv.setEnabled(false);
            }
        }

        /**
         * One instance per input; focus changes are ignored, and only text changes re-evaluate the
         * button.
         */
        private class MyOnInputEditViewListener implements InputEditView.OnInputEditViewListener{
            @Override
            public void onInputChange(String input) {
                checkCommitStatus();
            }

            @Override
            public void onFocusChange(boolean isFocus) {

            }
        }
    }
}
