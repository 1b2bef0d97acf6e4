/*
 * Runs a login with no visible form. It records when the login starts. When the base class reports
 * the result, it stretches the wait to at least one second and opens JoinSelectActivity, with the
 * extra MANAGE_AUTO_LOGIN set to 1 on failure or 2 on success. It then finishes the hosting
 * activity.
 */
package com.gensee.glive.manage.holder.login;

import android.content.Intent;
import android.view.View;

import com.gensee.glive.BaseActivity;
import com.gensee.glive.join.JoinSelectActivity;

import java.util.Calendar;

public class AutoLoginHolder extends BaseLoginHolder {

	/**
	 * Clock time in milliseconds taken when login is called; it stays 0 until then.
	 */
	private long nBeginTimeStamp = 0;
	
	public AutoLoginHolder(View rootView, Object obj) {
		super(rootView, obj);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void login(String sDomain, String sAccount, String sPassword,
			int appServiceType) {
		nBeginTimeStamp = Calendar.getInstance().getTimeInMillis();
		super.login(sDomain, sAccount, sPassword, appServiceType);
	}

	@Override
	protected void initComp(Object obj) {
	}

	@Override
	protected void initData(Object obj) {
	}

	@Override
	protected void processLogin(boolean bRet) {
		long l = Calendar.getInstance().getTimeInMillis();
		// Example: a result that arrives after 300 ms sleeps 700 ms, so the whole wait lasts about
		// 1000 ms; a result after 1000 ms or more does not sleep.
		if (l - nBeginTimeStamp < 1000) {
			try {
				Thread.sleep(1000 - (l - nBeginTimeStamp));
			} catch (Exception e) {

			}
		}
		
		if(!bRet) {
			Intent i = new Intent(getContext(), JoinSelectActivity.class);
			i.putExtra("MANAGE_AUTO_LOGIN", 1);
			getContext().startActivity(i);
		}else {
			Intent i = new Intent(getContext(), JoinSelectActivity.class);
			i.putExtra("MANAGE_AUTO_LOGIN", 2);
			getContext().startActivity(i);
		}
		
		// Finishing is queued through post, so it runs later on the view's message queue, after
		// startActivity has returned.
		post(new Runnable() {
			@Override
			public void run() {
				((BaseActivity)getContext()).finish();
			}
		});
	}
}
