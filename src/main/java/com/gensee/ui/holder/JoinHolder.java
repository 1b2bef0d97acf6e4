/*
 * Connects the callbacks of a Join object to the Android UI. The constructor creates the Join and
 * registers itself as its listener. Each callback that finds an activity for the held view runs
 * its work on that activity's UI thread. Login, watchword and nickname prompts open
 * JoinWatchWordActivity with the session details as extras, then record the domain and number in a
 * most-recent-first history in GLiveSharePreferences. Join requests and error codes are handed
 * back to Join.
 */
package com.gensee.ui.holder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.gensee.entity.LoginResEntity;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.holder.join.Join;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.join.JoinWatchWordActivity;

public class JoinHolder implements Join.OnJoinListerner {
	protected View view;
	public Join join;

	/**
	 * The listener is registered here, so Join can call back as soon as it is used.
	 */
	public JoinHolder(View view) {
		this.view = view;
		join = new Join();
		join.setOnJoinListener(this);
	}

	protected Activity getActivity() {
		return GenseeUtils.getActivityFromView(view);
	}

	protected String getString(int resId) {
		return getActivity().getResources().getString(resId);
	}

	@Override
	public void needLogin(final String subject, final String number, final int appServiceType, final String domain, final String webcastId, final boolean needWatchWord) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(getActivity(), JoinWatchWordActivity.class);
					intent.putExtra("subject", subject);
					intent.putExtra("domain", domain);
					intent.putExtra("webcastId", webcastId);
					intent.putExtra("serviceType", appServiceType);
					intent.putExtra("number", number);
					intent.putExtra("watchword", needWatchWord);
					// Only this path sets needLogin; the watchword and nickname paths leave it
					// out.
					intent.putExtra("needLogin", true);
					getActivity().startActivity(intent);
					save(domain, number);
				}
			});
		}
	}

	@Override
	public void join(final String lunachCode, final LoginResEntity entity) {
		if (getActivity() != null) {
			if (join != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						join.login(getActivity(), lunachCode, entity);
					}
				});
			}
		}
	}

	@Override
	public void onError(final int errorCode) {
		if (getActivity() != null) {
			if (join != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						join.showErrMsg(getActivity(), errorCode);
					}
				});
			}
		}
	}

	/**
	 * This overload is not part of the listener interface. It passes a click listener through to
	 * the error dialog that Join shows.
	 */
	public void onError(final int errorCode, final DialogInterface.OnClickListener listener) {
		if (getActivity() != null) {
			if (join != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						join.showErrMsg(getActivity(), errorCode, listener);
					}
				});
			}
		}
	}

	@Override
	public void needWatchWord(final String subject, final String number, final int appServiceType, final String domain, final String webcastId) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(getActivity(), JoinWatchWordActivity.class);
					intent.putExtra("subject", subject);
					intent.putExtra("domain", domain);
					intent.putExtra("webcastId", webcastId);
					intent.putExtra("serviceType", appServiceType);
					intent.putExtra("number", number);
					// The watchword flag is true here and false in needNickName, so one screen can
					// tell the two prompts apart.
					intent.putExtra("watchword", true);
					getActivity().startActivity(intent);
					save(domain, number);
				}
			});
		}
	}

	@Override
	public void needNickName(final String subject, final String sNumber, final int appServiceType, final String domain, final String webcastId) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(), JoinWatchWordActivity.class);
					intent.putExtra("subject", subject);
					intent.putExtra("domain", domain);
					intent.putExtra("webcastId", webcastId);
					intent.putExtra("serviceType", appServiceType);
					intent.putExtra("number", sNumber);
					intent.putExtra("watchword", false);
					getActivity().startActivity(intent);
					save(domain, sNumber);
				}
			});
		}
	}

	@Override
	public boolean getLiveEnterFlag() {
		// This always reports false to Join.
		return false;
	}

	/**
	 * Domains and numbers are kept as two parallel comma-separated lists. The new pair goes first,
	 * then up to five older pairs in their stored order, leaving out any with the same domain. For
	 * example, stored "a,b,c" and "1,2,3" with save("b","9") gives "b,a,c," and "9,1,3,".
	 */
	private void save(String domain, String number) { // 保存域顺序
		String[] domains = GLiveSharePreferences.getIns().getDomainSave().split(",");
		String[] numbers = GLiveSharePreferences.getIns().getNumberSave().split(",");
		String[] domain_tmp = new String[6];
		String[] number_tmp = new String[6];
		domain_tmp[0] = domain;
		number_tmp[0] = number;
		// t counts the older entries kept, so slots 1 to 5 fill in order and later entries are
		// dropped.
		for (int i = 0, t = 0; i < domains.length && t < 6; i++) {
			if (!domains[i].equals(domain)) {
				t++;
				if (t < 6) {
					domain_tmp[t] = domains[i];
					// The numbers list may be shorter than the domains list, and a missing number
					// is stored as an empty string.
					number_tmp[t] = i < numbers.length ? numbers[i] : "";
				}
			}
		}
		domain = "";
		number = "";
		for (int i = 0; i < domain_tmp.length; i++) {
			// Unused slots and empty domains are skipped, including the single empty entry that
			// split produces when nothing has been saved yet.
			if (domain_tmp[i] != null && !"".equals(domain_tmp[i])) {
				domain += domain_tmp[i];
				number += number_tmp[i];
				// A comma follows every kept entry except one in the sixth slot. This leaves a
				// trailing comma, which split(",") discards when the lists are read back.
				if (i < domain_tmp.length - 1) {
					domain += ",";
					number += ",";
				}
			}
		}
		GLiveSharePreferences.getIns().putDomainSave(domain);
		GLiveSharePreferences.getIns().putNumberSave(number);
	}

	/**
	 * The clear icon shows only for non-empty text when autoClear is set, and it hides whenever
	 * the text is empty. Non-empty text with autoClear off leaves the icon as it is.
	 */
	protected void setIvClearStatus(boolean autoClear, ImageView ivEditClear, boolean empty) {
		if (!empty) {
			if (ivEditClear.getVisibility() != View.VISIBLE && autoClear) {
				ivEditClear.setVisibility(View.VISIBLE);
			}
		} else {
			if (ivEditClear.getVisibility() != View.GONE) {
				ivEditClear.setVisibility(View.GONE);
			}
		}
	}
	
}
