/*
 * Sends an organizer login request built from domain, account, password, device ID and service
 * type, and handles the reply. When checkParams passes, the returned user entity, domain, service
 * type and device ID go into the SiteLoginManager singleton. The account, domain, password,
 * service type and JSON user entity go into GLiveSharePreferences before processLogin(true) runs;
 * otherwise processLogin(false) runs. checkParams reports its outcome as message 401, 402 or 403,
 * and onMessage turns that into stopping the loading state and, for 401 and 402, showing an error
 * dialog. Subclasses override processLogin to choose the next screen.
 */
package com.gensee.ui.sitemanage.holder.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.activity.LiveListActivity;
import com.gensee.ui.sitemanage.entity.BaseEntity;
import com.gensee.ui.sitemanage.entity.UserEntity;
import com.gensee.ui.sitemanage.service.IHttpProxyResp;
import com.gensee.ui.sitemanage.service.ReqMultiple;
import com.gensee.ui.sitemanage.service.RespBase;
import com.gensee.webcast.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

/**
 * 登录基类
 */
public abstract class BaseLoginHolder extends BaseHolder {
	
	public BaseLoginHolder(View view, Object args) {
        super(view, args);
    }
	
	/**
     * 登录
     */
    public void login(final String domain, final String account, final String pwd, final int serviceType) {
        // The device ID is read once, so the same value is both sent and stored back on success.
        final String deviceId = SiteLoginManager.getInstance().getDeviceID();
        HashMap<String,String> params = new HashMap<>();
        params.put("loginName",account);
        params.put("password",pwd);
        params.put("deviceUID",deviceId);
        // Every map value is a string, which is why serviceType is concatenated with "".
        params.put("timeout","5");
        params.put("serviceType",serviceType+"");
        params.put("roleCode","organizer");

        // The domain is set before the request and set again in the success branch.
        SiteLoginManager.getInstance().setDomain(domain);
 
        ReqMultiple.reqLogin(domain, params,new IHttpProxyResp() {
            @Override
            public void onResp(RespBase resp) {
                // checkParams has already sent message 401, 402 or 403 before either branch runs,
                // so onMessage and processLogin both react to the same reply.
                if (checkParams(resp)) {
                    // The cast relies on reqLogin's result data being a UserEntity whenever
                    // checkParams passes.
                    UserEntity entity = (UserEntity) resp.getResultData();
                    //设置当前登录状态为true
                    SiteLoginManager.getInstance().isLogined.set(true);

                    //添加用户信息
                    SiteLoginManager.getInstance().setUserEntity(entity);
                    SiteLoginManager.getInstance().setDomain(domain);
                    SiteLoginManager.getInstance().setServiceType(serviceType);
                    SiteLoginManager.getInstance().setDeviceID(deviceId);

                    // The entity is serialized to JSON so it can be stored as a single string
                    // under user_entity.
                    Gson gson=new GsonBuilder().create();
                    String userEntityString= gson.toJson(entity).toString();

                    GLiveSharePreferences preferences= GLiveSharePreferences.getIns();
                    // Each key is written with its own edit and commit.
                    preferences.edit().putString("login_account", account).commit();
                    preferences.edit().putString("login_domain", domain).commit();
                    preferences.edit().putString("login_pwd", pwd).commit();
                    preferences.edit().putInt("service_type", serviceType).commit();
                    preferences.edit().putString("user_entity", userEntityString).commit();

                    ReqMultiple.releaseHead();
                    processLogin(true);
                }else{
                    processLogin(false);
                }
                ((BaseActivity)getContext()).stopLoading();
            }
        });
    }
    /**
     * 校验通用的http返回信息
     *
     * @param resp http返回信息
     * @return true:请求成功; false:请求失败
     */
    public boolean checkParams(RespBase resp) {
        // Checks run in order: HTTP status, then null data, then the entity's isOk flag, and the
        // first failure decides the message. 401 carries the HTTP result code, and 402 carries the
        // failing BaseEntity or null.
        if (!resp.isHttpResultOk()) {
            sendMessage(401, resp.getHttpResultCode());
            return false;
        }
        Object result = resp.getResultData();
        if (result == null) {
            sendMessage(402, null);
            return false;
        }

        // Result data that is not a BaseEntity passes without an isOk check.
        if (result != null && result instanceof BaseEntity) {
            BaseEntity baseEntity = (BaseEntity) result;
            if (!baseEntity.isOk()) {
                sendMessage(402, baseEntity);
                return false;
            }
        }

        // 403 marks success; onMessage only stops loading for it.
        sendMessage(403, null);
        return true;
    }
    
    /**
     * Default behaviour: success opens LiveListActivity, and failure does nothing here because
     * onMessage already shows the error.
     */
    protected void processLogin(boolean success){
    	if (success){
            Intent intent = new Intent(getContext(), LiveListActivity.class);
            getContext().startActivity(intent);
    	}
    }
    
    @Override
    public void onMessage(int what, Object result, Bundle bundle) {
        switch (what) {
            case 401:
                ((BaseActivity) getContext()).stopLoading();
                int msgStrId = R.string.http_req_failure;
                // result is the HTTP code from checkParams. -1000 and -1002 select the
                // connection-failure text, -1001 selects the timeout text, and any other code
                // keeps the generic request-failure text.
                int code = (Integer) result;
                switch (code) {
                    case -1000:// http 网络请求错误;
                    case -1002:
                        msgStrId = R.string.http_req_connect_failure;
                        break;
                    case -1001:// 请求超时
                        msgStrId = R.string.http_req_timeout_failure;
                        break;
                }
                ((BaseActivity) getContext()).showCancelErrMsg(getString(msgStrId), getString(R.string.i_known));
                break;
            case 402:
                ((BaseActivity) getContext()).stopLoading();
                String msg = null;
                boolean isEnd = false;//结果码为201或203
                if (null == result) {
                    msg = getString(R.string.data_req_failure);
                } else {
                    BaseEntity entity = (BaseEntity) result;
                    // Message priority: a string resource mapped from the result code when
                    // getJsonReqErrStrId returns a positive ID, else the server's non-empty msg,
                    // else the generic data failure text. For example, a result with no mapped ID
                    // and an empty msg shows data_req_failure.
                    int errStrId = SiteLoginManager.getInstance().getJsonReqErrStrId(entity.getResult());//JSON请求返回的错误码
                    if (errStrId > 0) {
                        msg = "" + getContext().getResources().getString(errStrId);
                    } else if (entity.getMsg() != null && !"".equals(entity.getMsg())) {
                        msg = entity.getMsg();
                    } else {
                        msg = getString(R.string.data_req_failure);
                    }

                    // Results 201 and 203 get a dialog whose button opens JoinSelectActivity
                    // instead of the plain cancel dialog.
                    if (201 == entity.getResult() || 203 == entity.getResult()){
                        isEnd = true;
                    }
                }

                if (!isEnd) {
                    ((BaseActivity) getContext()).showCancelErrMsg(msg, getString(R.string.i_known));
                }else{
                    ((BaseActivity) getContext()).showErrMsg("", msg, getString(R.string.i_known), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getContext(), JoinSelectActivity.class);
                            getContext().startActivity(i);
                        }
                    });
                    // Returning here skips super.onMessage for results 201 and 203.
                    return;
                }

                break;
            case 403:
                ((BaseActivity) getContext()).stopLoading();
                break;
        }
        super.onMessage(what, result, bundle);
    }
}
