/*
 * Shows an error screen: it sets a fixed layout, then passes a message from string resources to
 * the base activity's error display.
 */
package com.gensee.glive;

import android.os.Bundle;

import com.gensee.webcast.R;
import com.gensee.glivesdk.glive.BaseActivity;

/**
 * 错误提示页面
 *
 */
public class ErrorActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_activity_layout);
		String sErrorMsg = getString(R.string.error_msg);
		showErrMsg(sErrorMsg);
	}

}
