/*
 * Lets the signed-in user edit their display name. The text field starts with the name from
 * SiteLoginManager's user entity, and the title bar's right button is enabled only while the text
 * is non-empty and differs from that name. Pressing it sends the new name through
 * ReqMultiple.modifyUserInfo under a loading indicator. On an accepted response it writes the name
 * back into the user entity and closes the screen.
 */
package com.gensee.ui.sitemanage.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gensee.holder.BaseHolder;
import com.gensee.util.GenseeUtils;
import com.gensee.view.GsTitleBar;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.service.IHttpProxyResp;
import com.gensee.ui.sitemanage.service.ReqMultiple;
import com.gensee.ui.sitemanage.service.RespBase;
import com.gensee.ui.sitemanage.view.TopBar;
import com.gensee.webcast.R;

public class NickNameModifyActivity extends BackgroudLoginActivity {
    private TopBar topbar;
    private EditText nicknameEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_setting_layout);
        setStatusBar(Color.WHITE);
        // rootView and baseHolder are inherited fields; the holder does all the wiring of the
        // title bar and the edit field.
        rootView = findViewById(R.id.set_nick_name_rootview);
        baseHolder = new NickNameModifyHolder(rootView, null);
    }

    private class NickNameModifyHolder extends BaseHolder {
        GsTitleBar gsTitleBar;

        public NickNameModifyHolder(View view, Object tag) {
            super(view, tag);
        }

        @Override
        protected void initComp(Object tag) {
            // gsTitleBar must be assigned before checkRightBtnStatus below, which reads its
            // rightTv.
            gsTitleBar = (GsTitleBar) findViewById(R.id.gsTitleBar);
            gsTitleBar.setRightBtnClickListener(()->save());
            nicknameEdt = (EditText) findViewById(R.id.subject_edt);
            nicknameEdt.setText(SiteLoginManager.getInstance().getUserEntity().getUserName());
            // The initial text equals the current name, so the save button starts disabled.
            checkRightBtnStatus(nicknameEdt.getText().toString());
            nicknameEdt.requestFocus();
            // Puts the cursor after the prefilled name.
            nicknameEdt.setSelection(nicknameEdt.getText().length());
            nicknameEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    checkRightBtnStatus(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        private void save() {
            NickNameModifyActivity.this.startLoading();
           // The name sent is the text run through GenseeUtils.checkEmoji. The same value is
           // stored locally on success, so the server and the user entity receive one string.
           final String newName = GenseeUtils.checkEmoji(nicknameEdt.getText().toString());
            ReqMultiple.modifyUserInfo(newName, new IHttpProxyResp() {
                @Override
                public void onResp(RespBase baseResp) {
                    // Loading stops on every response, but the name is updated and the screen
                    // closed only when checkParams accepts it.
                    NickNameModifyActivity.this.stopLoading();
                    if (NickNameModifyActivity.this.checkParams(baseResp)) {
                        onUserNameChange(newName);
                        NickNameModifyActivity.this.finish();
                    }
                }
            });
        }

        /**
         * With a current name of "Tom", the texts "" and "Tom" disable the button while "Tom2"
         * enables it. Selected and enabled are set together so the look matches the state.
         */
        private void checkRightBtnStatus(String s) {
            boolean enable = false;
            if ((!(TextUtils.isEmpty(s))) && !(s.equals(SiteLoginManager.getInstance().getUserEntity().getUserName()))) {
                enable = true;
            }
            gsTitleBar.rightTv.setSelected(enable);
            gsTitleBar.rightTv.setEnabled(enable);
        }

        private void onUserNameChange(final String newName) {
            SiteLoginManager.getInstance().getUserEntity().setUserName(newName);
        }

        @Override
        protected void initData(Object tag) {

        }

        @Override
        public void onClick(View v) {

        }
    }
}
