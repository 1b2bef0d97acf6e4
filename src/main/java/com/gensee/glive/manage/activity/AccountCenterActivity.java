/*
 * Shows the account screen. onCreate inflates the layout and builds an AccountCenterHolder over
 * the root view. The holder's initComp makes two rows open the nickname and password screens, and
 * it keeps the nickname label in a field. onResume rewrites that label from the application's user
 * entity, so a name saved on the nickname screen appears when the user comes back.
 */
package com.gensee.glive.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.app.GLiveApplication;
import com.gensee.glive.BackgroudLoginActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

/**
 * 账户管理
 */
public class AccountCenterActivity extends BackgroudLoginActivity {
    private TextView nickNameTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_center_layout);
        setStatusBar(-1);
        rootView = findViewById(R.id.activity_set);
        baseHolder = new AccountCenterHolder(rootView,null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nickNameTv is assigned only inside the holder's initComp, so while it is still null
        // there is no label to refresh.
        if(nickNameTv==null){
            return;
        }
        // The name is read again on every resume rather than once, because NickNameModifyActivity
        // writes the new name into the shared user entity before it finishes.
        nickNameTv.setText(GenseeUtils.formatUserNameLength(GLiveApplication.getUserEntity().getUserName()));

    }

    private class AccountCenterHolder extends BaseHolder{

        public AccountCenterHolder(View rootView, Object params) {
            super(rootView, params);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        protected void initData(Object params) {

        }

        @Override
        protected void initComp(Object params) {

            findViewById(R.id.nickame_modify_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(AccountCenterActivity.this, NickNameModifyActivity.class));
                }
            });

            findViewById(R.id.modify_pwd_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(AccountCenterActivity.this, WebcastPwdSettingActivity.class));
                }
            });

            nickNameTv = (TextView) findViewById(R.id.tv_nickname);
        }
    }
}
