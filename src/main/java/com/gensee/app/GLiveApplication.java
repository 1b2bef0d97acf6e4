package com.gensee.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.gensee.common.RTSharedPref;
import com.gensee.glivesdk.GSLiveCallback;
import com.gensee.glivesdk.GSShareCallback;
import com.gensee.glivesdk.InnerCallback;
import com.gensee.holder.qa.impl.QaSharePerference;
import com.gensee.room.RtSdk;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.AppExceptionHandler;
import com.gensee.utils.IAppController;
import com.gensee.webcast.R;

import java.util.HashMap;
import java.util.Map;

public class GLiveApplication extends Application implements IAppController {
	private int nServiceType = 0;

	/** The host role was taken away in the room; the home screen tells the user once back there. */
	public static boolean bHostRoleDown = false;
	/** How the running room was started: APP_DESKTOP_START or APP_WEB_START. */
	public static String appStartType = "APP_DESKTOP_START";
	public static boolean isPad = false;

	private static Context appContext;
	private static GSShareCallback shareCallback;
	private static InnerCallback innerCallback;

	/**
	 * Keeps the application context for the live-room part. The rooms return to the join screen
	 * themselves, so the exit callback is not kept.
	 */
	public static void init(Context context, GSLiveCallback callback) {
		appContext = context.getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setShareCallback(GSShareCallback callback) {
		shareCallback = callback;
	}

	public static GSShareCallback getShareCallback() {
		return shareCallback;
	}

	public static void setInnerCallback(InnerCallback callback) {
		innerCallback = callback;
	}

	public static InnerCallback getInnerCallback() {
		return innerCallback;
	}

	public void setHostRoleDown(boolean hostRoleDown) {
		bHostRoleDown = hostRoleDown;
	}

	/**
	 * Forgets the camera and mic states kept for the room, so the next room starts with both closed.
	 */
	public void clearCameraAndMicStatus() {
		GLiveSharePreferences.getIns().edit().remove("CAMERA_STATUS").remove("MIC_STATUS").commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Installed before the rest of the setup, so it is in place if a later step throws.
		new AppExceptionHandler().init(this);

		initErrMap();

		RtSdk.loadLibrarys();
		RTSharedPref.initPref(this);
		QaSharePerference.initPref(this);
		GLiveSharePreferences.initPref(this);

		String version = GenseeUtils.getVersionName(this);
		// Rewritten on every start, so it always holds the running version name.
		RTSharedPref.getIns().putString("app.version", version);

		// 清除老版数据库
		deleteDatabase("GsPlayerChat.db");
		deleteDatabase("GsPlayerQa.db");
	}

	public void setServiceType(int nServiceType) {
		this.nServiceType = nServiceType;
	}

	public int getServiceType() {
		return nServiceType;
	}

	private Map<Integer, Integer> errMap;

	/**
	 * Built lazily; getErrStr also calls this, so lookups work whenever they happen. Negative
	 * codes are connection failures and several share domain_error; non-negative codes are join or
	 * login failures.
	 */
	@SuppressLint("UseSparseArrays")
	private void initErrMap() {
		if (errMap == null) {
			errMap = new HashMap<Integer, Integer>();
			// 链接相关
			errMap.put(-100, R.string.domain_error);
			errMap.put(-101, R.string.domain_error);
			errMap.put(-102, R.string.domain_error);
			errMap.put(-103, R.string.domain_error);
			errMap.put(-109, R.string.domain_error);
			errMap.put(-1,
					R.string.domain_error);
			errMap.put(-104,
					R.string.net_disconnect);
			errMap.put(-105,
					R.string.error_data_timeout);
			errMap.put(-106,
					R.string.error_service);
			errMap.put(-107,
					R.string.error_param);

			// 邀请码错误
			errMap.put(0, R.string.error_number_unexist);
			// 用户名和密码等错误
			errMap.put(4, R.string.error_token);
			errMap.put(5, R.string.error_login);
			errMap.put(2,
					R.string.error_role);

			// 直播未开始
			errMap.put(3, R.string.error_fail_webcast);
			errMap.put(6,
					R.string.error_webcast_unstart);
			errMap.put(7, R.string.error_isonly_web);

			// 直播间未启用
			errMap.put(8,
					R.string.error_room_unenable);
			errMap.put(9, R.string.error_owner_error);
			errMap.put(10,
					R.string.error_invalid_address);
			errMap.put(11,
					R.string.error_room_overdue);
			errMap.put(12,
					R.string.error_authourization_not_enough);

			errMap.put(13, R.string.error_untimely);
		}
	}

	/**
	 * The argument is an error code, not a resource id. Unmapped codes and non-positive ids give
	 * "": -104 gives the net_disconnect text, 99 gives "".
	 */
	public String getErrStr(int resId) {
		initErrMap();
		
		String errStr = "";

		if (errMap.get(resId) != null) {
			resId = errMap.get(resId);
			if (resId <= 0) {
				errStr = "";
			} else {
				errStr = getString(resId);

				if (errStr == null) {
					errStr = "";
				}
			}
		}

		return errStr;
	}

	public void backToJoinSelectActivity() {
		ActivityManager.getIns().backToJoinSelectActivity();
	}

	public void release() {
		ActivityManager.release();
	}
	
	@Override
	public void restartApp() {
		// Ends the process; nothing here starts it again, and System.exit only runs if the kill
		// has not yet taken effect.
		android.os.Process.killProcess(android.os.Process.myPid());

		System.exit(0);
	}
}
