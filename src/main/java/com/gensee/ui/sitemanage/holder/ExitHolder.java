/*
 * Logs the user out through ReqMultiple.loginOut, then either returns to the join selection screen
 * or exits the app, depending on the status passed to logout. The response is not inspected: any
 * reply sends message 403, which SubjectSettingHolder handles by finishing its activity. The
 * chosen step then runs through post.
 */
package com.gensee.ui.sitemanage.holder;

import android.content.Intent;
import android.view.View;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.sitemanage.service.IHttpProxyResp;
import com.gensee.ui.sitemanage.service.ReqMultiple;
import com.gensee.ui.sitemanage.service.RespBase;

public class ExitHolder extends BaseHolder {
    public static final int EXIT_FIRST = 1;
    public static final int EXIT_PROGRAM = 2;

    public ExitHolder(View view, Object obj) {
        super(view, obj);
    }

    public void logout(final int nStatus) {
        ((BaseActivity)getContext()).startLoading();
        ReqMultiple.loginOut(new IHttpProxyResp() {
            @Override
            public void onResp(RespBase base) {
                sendMessage(403, null);
                // A status other than EXIT_FIRST or EXIT_PROGRAM only sends 403.
                if (nStatus == EXIT_FIRST) {
                    post(new Runnable() {
                        @Override
                        public void run() {

                            // The stored login password is cleared before the join screen opens.
                            GLiveSharePreferences.getIns().edit().putString("login_pwd", "").commit();
                            Intent intent = new Intent(getContext(), JoinSelectActivity.class);
                            getContext().startActivity(intent);
                        }
                    });
                } else if (nStatus == EXIT_PROGRAM) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                                ((BaseActivity)getContext()).exitApp();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initComp(Object obj) {

    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    public void onClick(View v) {

    }
}
