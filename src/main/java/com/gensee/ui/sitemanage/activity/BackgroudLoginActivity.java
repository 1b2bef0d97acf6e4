/*
 * Base activity that logs in again in the background, using the account and password saved in
 * preferences, when a BackgroundCountService asks it to. Each resume registers the activity as the
 * service's listener and records it in a static owner field, so the most recently resumed instance
 * is the one called back. A background login runs one at a time. It shows a loading indicator
 * unless the user is already logged in. On an OK HTTP reply it checks the result entity, which may
 * open an error dialog that leads to JoinSelectActivity, and resets the service's elapsed-time
 * counter. loginOut sends a logout request only when no login is pending, and clears the shared
 * logged-in flag when the reply arrives.
 */
package com.gensee.ui.sitemanage.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.gensee.app.ActivityManager;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.glive.BackgroundCountService;
import com.gensee.glive.BaseServiceActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.entity.BaseEntity;
import com.gensee.ui.sitemanage.service.IHttpProxyResp;
import com.gensee.ui.sitemanage.service.ReqMultiple;
import com.gensee.ui.sitemanage.service.RespBase;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class BackgroudLoginActivity extends BaseServiceActivity implements BackgroundCountService.OnBackgroundLoginListener {

    /**
     * True from just before the login request until its reply arrives. It is also cleared when
     * credentials are missing. loginOut reads it to avoid logging out mid-login.
     */
    private AtomicBoolean isLogining = new AtomicBoolean(false);
    /**
     * Static, so it is shared by every subclass instance; it names the activity currently
     * registered with the service.
     */
    private static BackgroudLoginActivity loginListenerOwner;
    protected View rootView;
    protected BaseHolder baseHolder;

    public BackgroundCountService getBackgroudCountService(){
        return backgroudCountService;
    }

    @Override
    protected void setMaxTimeStayListener() {
        // The service may not be available yet; in that case nothing is registered and the owner
        // field is unchanged.
        if (backgroudCountService == null) {
            return;
        }
        backgroudCountService.setOnBackgroundLoginListener(this);
        loginListenerOwner = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume hands the listener to whichever activity is in the
        // foreground.
        setMaxTimeStayListener();
    }

    @Override
    protected void onDestroy() {
        // Only the current owner unregisters. An older instance destroyed after a newer one
        // resumed must not remove the newer registration.
        if (loginListenerOwner == this) {
            loginListenerOwner = null;
            if (backgroudCountService != null) {
                backgroudCountService.setOnBackgroundLoginListener(null);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onMaxBackgroudStayTime() {

    }

    @Override
    public void backgroundLogin() {
        _backGroundLogin();
    }

    @Override
    public void setIsLogined(boolean logined) {
        // Writes the flag held by SiteLoginManager, so every screen sees the same logged-in state.
        SiteLoginManager.getInstance().isLogined.set(logined);
    }

    private void onBackgroundLoginBegin() {
        if (SiteLoginManager.getInstance().isLogined.get()) {
            GenseeLog.i(TAG, "onBackgroundLoginBegin isLogined return");
            return;
        }
        // Posted to the UI thread because this can be reached from a service callback rather than
        // from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startLoading();
            }
        });
    }

    private void onBackgroundLoginEnd(RespBase respBase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        });
        // Once a room has been entered, this returns before checkParams, so no error dialog
        // appears and timePassed is not reset.
        if (ActivityManager.getIns().haveEnteredRoom()) {
            GenseeLog.i(TAG, "onBackgroundLoginEnd haveEnteredRoom ,do nothing");
            return;
        }
        if (checkParams(respBase)) {

            GenseeLog.i(TAG, "onBackgroundLoginEnd ok..");
        } else {
            GenseeLog.e(TAG, "onBackgroundLoginEnd fail..");
        }

        // Resetting timePassed to 0 restarts the service's count after a finished background
        // login.
        if (backgroudCountService != null) {
            backgroudCountService.timePassed.set(0);
        }

    }

    private void _backGroundLogin() {

        // A second trigger while a request is pending returns at once instead of starting another
        // request.
        if (isLogining.get()) {
            GenseeLog.i(TAG, "backGroundLogin isLogining... return");
            return;
        }
        isLogining.set(true);
        GLiveSharePreferences glSharePre = GLiveSharePreferences.getIns();
        String sAccount = glSharePre.getString("login_account", "");
        String sPassword = glSharePre.getString("login_pwd", "");
        if (TextUtils.isEmpty(sAccount) || TextUtils.isEmpty(sPassword)) {
            // The flag is cleared here so a later trigger can retry once credentials exist. The
            // log prints the account but reports only whether the password is empty.
            isLogining.set(false);
            GenseeLog.e(TAG, "stop backgroudLogin, sAccount:" + sAccount + ",sPassword empty:" + TextUtils.isEmpty(sPassword));
            return;
        }
        onBackgroundLoginBegin();
        ReqMultiple.backgroudLogin(new IHttpProxyResp() {
            @Override
            public void onResp(RespBase respBase) {
                // Cleared first, on success and failure alike, so the next trigger can log in
                // again.
                isLogining.set(false);
                if (respBase.isHttpResultOk()) {
                    GenseeLog.i(TAG, "backGroudLogin onResp HttpResult Ok");
                    onBackgroundLoginEnd(respBase);
                } else {
                    // A failed HTTP result only hides the loading indicator. The logged-in flag
                    // and the service timer stay as they were.
                    GenseeLog.i(TAG, "backGroudLogin onResp HttpResult not ok, reLogin");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                        }
                    });
                    return;
                }
            }
        });
    }

    @Override
    public void loginOut() {
        // A logout is skipped entirely while a background login is in flight.
        if (!isLogining.get())
            _loginOut();
    }

    private void _loginOut() {
        ReqMultiple.loginOut(new IHttpProxyResp() {
            @Override
            public void onResp(RespBase respBase) {
                SiteLoginManager.getInstance().isLogined.set(false);
            }
        });
    }


    /**
     * Returns false for missing result data, and for a BaseEntity whose isOk is false, after
     * showing the error dialog. Any other non-null data counts as success.
     */
    protected boolean checkParams(RespBase respBase) {
        Object reqData = respBase.getResultData();

        if (null == reqData) {
            return false;
        }

        if (reqData != null && reqData instanceof BaseEntity) {
            BaseEntity entity = (BaseEntity) reqData;
            if (!entity.isOk()) {
                showErrorExitDialog(entity);
                return false;
            }
        }

        return true;
    }

    public void showErrorExitDialog(BaseEntity entity) {
        // The message is picked in order: a mapped string resource when msgId > 0, otherwise the
        // server message prefixed with ", ", otherwise data_req_failure. For example, msgId 0 with
        // msg "x" gives ", x".
        int msgId = SiteLoginManager.getInstance().getJsonReqErrStrId(entity.getResult());
        String strErr = "";
        if (msgId > 0) {
            strErr += getResources().getString(msgId);
        } else if (entity.getMsg() != null && !"".equals(entity.getMsg())) {
            strErr += ", " + entity.getMsg();
        }
        if ("".equals(strErr)) {
            strErr = getString(R.string.data_req_failure);
        }
        final String msg = strErr;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrMsg("", msg, getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming dismisses the dialog and opens JoinSelectActivity; this
                        // activity is not finished here.
                        startActivity(new Intent(BackgroudLoginActivity.this, JoinSelectActivity.class));
                    }
                });
            }
        });
    }

}
