package com.gensee.glive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.gensee.app.ActivityManager;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.RTSharedPref;
import com.gensee.glive.join.JoinSelectActivity;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.webcast.R;

public class StartupActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_layout);
		/**
		 * 在启动界面清掉分享保存的地址
		 */
		GLiveSharePreferences.getIns().putShareAddr("");
		String version = GenseeUtils.getVersionName(this);
		RTSharedPref.getIns().putString("app.version", version);
		// Routing is posted 1000 ms later on a Handler created on the main thread, so the startup
		// layout stays visible for that time before initView runs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initView();
			}
		}, 1000);
	}

	private void initView() {
		// Stays empty when the URI text or its scheme is empty, so LiveAcitivity then receives an
		// empty launch code.
		String lanchCode = "";
		Intent launchIntent = getIntent();
		String intentaction = launchIntent.getAction();

		if (Intent.ACTION_VIEW.equals(intentaction)) {
			String ischeme = launchIntent.getScheme();

			Uri uri = launchIntent.getData();
			if (uri != null) {
				String data = uri.toString();
				String scheme = uri.getScheme();
				if (!StringUtil.isEmpty(data) && !StringUtil.isEmpty(scheme)) {
					lanchCode = data.substring(scheme.length() + 3);
					RTSharedPref.getIns().putInt(
							"training.class.type",
							scheme.contains("genseets") ? 1
									: 0);
				}
				GenseeLog.initLog();

				Intent intent = new Intent(this, LiveAcitivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("APP_START_TYPE",
						"APP_WEB_START");
				bundle.putSerializable("APP_LUNACH_CODE", lanchCode);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();

				GenseeLog.d(TAG,
						"uri " + uri + " \n lanchCode = " + lanchCode
								+ "\n scheme = " + scheme + " \nischeme"
								+ ischeme);
			}
		} else {
            if (ActivityManager.getIns().haveLiveActivity()) {
				startActivity(new Intent(this, LiveAcitivity.class));
            } else {
                startActivity(new Intent(this, JoinSelectActivity.class));
            }
            finish();
		}

	}

}
