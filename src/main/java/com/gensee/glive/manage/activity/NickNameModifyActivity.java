/*
 * Lets the user change their nickname. The holder fills an edit field with the current name and
 * keeps the title bar's right button enabled only while the text is non-empty and differs from
 * that name. The right button calls save, which sends the checkEmoji result to the server. When
 * the response passes checkParams, save writes the new name into the application's user entity and
 * closes the screen, so AccountCenterActivity shows it on resume.
 */
package com.gensee.glive.manage.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gensee.app.GLiveApplication;
import com.gensee.glive.BackgroudLoginActivity;
import com.gensee.glive.manage.service.IHttpProxyResp;
import com.gensee.glive.manage.service.ReqMultiple;
import com.gensee.glive.manage.service.RespBase;
import com.gensee.holder.BaseHolder;
import com.gensee.util.GenseeUtils;
import com.gensee.view.GsTitleBar;
import com.gensee.webcast.R;

/**
 * nickName update
 */
public class NickNameModifyActivity extends BackgroudLoginActivity {

    private EditText nicknameEdt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_setting_layout);
        setStatusBar(-1);
        rootView = findViewById(R.id.set_nick_name_rootview);
        baseHolder = new NickNameModifyHolder(rootView,null);
    }

    private class NickNameModifyHolder extends BaseHolder{

        public NickNameModifyHolder(View rootView, Object params) {
            super(rootView, params);
        }
        GsTitleBar gsTitleBar;
        @Override
        public void onClick(View v) {

        }

        @Override
        protected void initData(Object params) {

        }

        @Override
        protected void initComp(Object params) {
            gsTitleBar = (GsTitleBar) findViewById(R.id.gsTitleBar);
            gsTitleBar.setRightBtnClickListener(()-> save());
            nicknameEdt = (EditText) findViewById(R.id.subject_edt);
            nicknameEdt.setText(GLiveApplication.getUserEntity().getUserName());
            // Run once for the prefilled text, which equals the current name, so the save button
            // starts disabled.
            checkRightBtnStatus(nicknameEdt.getText().toString());
            nicknameEdt.requestFocus();
            // Puts the cursor at the end of the prefilled name.
            nicknameEdt.setSelection(nicknameEdt.getText().length());
            nicknameEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Rechecked on each change, so the button follows the text as it is typed.
                    checkRightBtnStatus(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        private void save(){
            startLoading();
            // The value sent and later stored is the result of checkEmoji on the raw field text.
            String newName = GenseeUtils.checkEmoji(nicknameEdt.getText().toString());
            ReqMultiple.modifyUserInfo(newName, new IHttpProxyResp() {
                @Override
                public void onResp(RespBase respBase) {
                    stopLoading();
                    // If the check fails, the screen stays open and the stored name is unchanged.
                    if(checkParams(respBase)){
                        onUserNameChange(newName);
                        finish();
                    }
                }
            });
        }

        private void checkRightBtnStatus(String nickname){
            boolean enable =false;
            // Example: with a stored name Amy, typing Amy or clearing the field disables save,
            // while Amy2 enables it. equals is case-sensitive, so amy counts as a change.
            if(!TextUtils.isEmpty(nickname) && !nickname.equals(GLiveApplication.getUserEntity().getUserName())){
                enable =true;
            }
            gsTitleBar.rightTv.setSelected(enable);
            gsTitleBar.rightTv.setEnabled(enable);
        }

        private void onUserNameChange(String newName){
            // Writing to the shared user entity is what lets AccountCenterActivity and
            // CreateLiveActivity read the new name.
            GLiveApplication.getUserEntity().setUserName(newName);
        }
    }
}
