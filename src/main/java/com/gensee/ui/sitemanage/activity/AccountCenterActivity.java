/*
 * Shows the account center screen. onCreate sets the layout and builds an AccountCenterHolder. Its
 * initComp links the nickname row to NickNameModifyActivity and the password row to
 * WebcastPwdSettingActivity, and keeps the nickname TextView. onResume then rewrites that TextView
 * from the logged-in user's name, so the name is read again each time the screen returns to the
 * foreground.
 */
package com.gensee.ui.sitemanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gensee.holder.BaseHolder;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.webcast.R;

public class AccountCenterActivity extends BackgroudLoginActivity {

    private TextView nickNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_center_layout);
        setStatusBar( -1);
        rootView = findViewById(R.id.activity_set);
        // Stored in rootView and baseHolder, the protected fields inherited from
        // BackgroudLoginActivity.
        baseHolder = new AccountCenterHolder(rootView, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nickNameTv is assigned only in the holder's initComp; until then there is no view to
        // refresh, so the update is skipped.
        if (nickNameTv == null)
            return;
        // The stored user name goes through GenseeUtils.formatUserNameLength before display rather
        // than being shown raw.
        nickNameTv.setText(GenseeUtils.formatUserNameLength(SiteLoginManager.getInstance().getUserEntity().getUserName()));
    }

    private class AccountCenterHolder extends BaseHolder {

        public AccountCenterHolder(View rootView, Object objData) {
            super(rootView, objData);
        }

        @Override
        protected void initComp(Object compParam) {
            findViewById(R.id.nickame_modify_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountCenterActivity.this.startActivity(new Intent(AccountCenterActivity.this, NickNameModifyActivity.class));
                }
            });
            findViewById(R.id.modify_pwd_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountCenterActivity.this.startActivity(new Intent(AccountCenterActivity.this, WebcastPwdSettingActivity.class));
                }
            });
            // Kept in the outer activity's field so onResume can refresh it later.
            nickNameTv = (TextView) findViewById(R.id.tv_nickname);
        }

        @Override
        protected void initData(Object compParam) {

        }

        @Override
        public void onClick(View v) {

        }
    }
}
