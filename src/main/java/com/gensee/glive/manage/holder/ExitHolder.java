/*
 * Logs the user out through ReqMultiple.loginOut. It then either returns to the join selection
 * screen or exits the app, depending on the status passed to logout.
 */
package com.gensee.glive.manage.holder;

import android.content.Intent;
import android.view.View;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glive.BaseActivity;
import com.gensee.glive.join.JoinSelectActivity;
import com.gensee.glive.manage.service.IHttpProxyResp;
import com.gensee.glive.manage.service.ReqMultiple;
import com.gensee.glive.manage.service.RespBase;
import com.gensee.holder.BaseHolder;

public class ExitHolder extends BaseHolder{
    /**
     * Status values for logout: EXIT_FIRST goes back to join selection, and EXIT_PROGRAM closes
     * the app.
     */
    public static final int EXIT_FIRST = 1;
    public static final int EXIT_PROGRAM = 2;
    public ExitHolder(View view, Object object) {
        super(view, object);
    }
    public void logout(final int nStatus) {
        ((BaseActivity) getContext()).startLoading();
        ReqMultiple.loginOut(new IHttpProxyResp() {
            @Override
            public void onResp(RespBase base) {
                // Runs for any response, successful or not, and sends message 403 before the
                // follow-up step. A status other than the two constants does nothing more.
                sendMessage(403, null);
                if (nStatus == EXIT_FIRST) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the saved login password and commits it before opening the
                            // join selection screen.
                            GLiveSharePreferences.getIns().edit().putString("login_pwd", "").commit();
                            Intent intent = new Intent(getContext(), JoinSelectActivity.class);
                            getContext().startActivity(intent);
                        }
                    });
                } else if (nStatus == EXIT_PROGRAM) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) getContext()).exitApp();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initComp(Object object) {

    }

    @Override
    protected void initData(Object object) {

    }

    @Override
    public void onClick(View v) {

    }
}
