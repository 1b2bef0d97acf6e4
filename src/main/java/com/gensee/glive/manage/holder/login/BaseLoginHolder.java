/*
 * Holds the login logic shared by the login screens. login sends the account, password, device id
 * and service type through ReqMultiple.reqLogin, and the callback uses checkParams to decide
 * whether the response is a success. On success it stores the user and the login settings in
 * GLiveApplication and GLiveSharePreferences, then calls processLogin(true); on failure it calls
 * processLogin(false). In both cases the host BaseActivity's loading indicator is stopped after
 * processLogin returns. onMessage handles code 402 itself for certain result values and passes
 * everything else on.
 */
package com.gensee.glive.manage.holder.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.glive.BaseActivity;
import com.gensee.glive.manage.activity.LiveListActivity;
import com.gensee.glive.manage.entity.BaseEntity;
import com.gensee.glive.manage.entity.UserEntity;
import com.gensee.glive.manage.service.IHttpProxyResp;
import com.gensee.glive.manage.service.ReqMultiple;
import com.gensee.glive.manage.service.RespBase;
import com.gensee.holder.BaseHolder;
import com.gensee.webcast.R;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLoginHolder extends BaseHolder {

	public BaseLoginHolder(View rootView, Object obj) {
		super(rootView, obj);
	}

	public void login(final String sDomain, final String sAccount,
			final String sPassword, final int appServiceType) {
		// The request always sends timeout "5" and roleCode "organizer"; serviceType is the int
		// turned into a string.
		String deviceId = "";
		deviceId = GLiveApplication.getDeviceID();

		Map<String, String> mapParam = new HashMap<String, String>();
		mapParam.put("loginName", sAccount);
		mapParam.put("password", sPassword);
		mapParam.put("deviceUID", deviceId);
		mapParam.put("timeout", "5");
		mapParam.put("serviceType", appServiceType + "");
		mapParam.put("roleCode", "organizer");

		// A final copy, so the anonymous callback can capture the device id.
		final String DEVICE_ID = deviceId;
		// The domain is set before the request is sent and is set again after a successful
		// response.
		GLiveApplication.setDomain(sDomain);
		ReqMultiple.reqLogin(sDomain, mapParam, new IHttpProxyResp() {
			@Override
			public void onResp(RespBase resp) {
				if (checkParams(resp)) {
					GLiveApplication.isLogined.set(true);
					GLiveApplication.setUserEntity((UserEntity) resp
							.getResultData());
					GLiveApplication.setDomain(sDomain);
					GLiveApplication.setServiceType(appServiceType);
					GLiveApplication.setDeviceID(DEVICE_ID);

					// The user entity is turned into a JSON string with Gson, so it can be kept as
					// a single preference value.
					String sTmp = new GsonBuilder().create()
							.toJson(((UserEntity) resp.getResultData()))
							.toString();
					GLiveSharePreferences ins = GLiveSharePreferences.getIns();
					ins.edit().putString("login_account", sAccount)
							.commit();
					ins.edit().putString("login_domain", sDomain)
							.commit();
					ins.edit().putString("login_pwd", sPassword)
							.commit();
					ins.edit().putInt("service_type", appServiceType)
							.commit();
					ins.edit().putString("user_entity", sTmp)
							.commit();

					// processLogin runs only after every value above has been committed, so a
					// subclass that opens a new screen sees the saved state.
					ReqMultiple.releaseHead();
					processLogin(true);
				} else {
					processLogin(false);
				}

				((BaseActivity) getContext()).stopLoading();
			}
		});
	}

	/**
	 * Default behaviour: on success it opens LiveListActivity; on failure it does nothing, which
	 * leaves the current screen as it is.
	 */
	protected void processLogin(boolean bRet) {
		if (bRet) {
			Intent i = new Intent(getContext(), LiveListActivity.class);
			getContext().startActivity(i);
		}
	}

	@Override
	public void onMessage(int code, Object data, Bundle kvs) {
		switch (code) {
		case 402:
			((BaseActivity) getContext()).stopLoading();
			if (null != data) {
				BaseEntity be = ((BaseEntity) data);
				// Result 201 or 203 ends handling here without calling super, and 203 also shows
				// the invalid-site dialog. Null data or any other result breaks out and reaches
				// the base handler.
				if (be.getResult() == 201
						|| be.getResult() == 203) {
					if (be.getResult() == 203) {
						String errMsg = getString(R.string.json_site_invalid);
						((BaseActivity) getContext()).showCancelErrMsg(errMsg,
								getString(R.string.i_known));
					}
					return;
				}
			}
			break;
		}
		super.onMessage(code, data, kvs);
	}
}
