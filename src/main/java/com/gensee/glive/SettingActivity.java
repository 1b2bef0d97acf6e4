/*
 * Shows the settings screen through a SettingHolder built from the inflated layout and the
 * INITHOST flag. On back, the holder's back step runs before the default back handling.
 */
package com.gensee.glive;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.gensee.holder.SettingHolder;
import com.gensee.webcast.R;

public class SettingActivity extends BaseActivity {
    private SettingHolder mSettingHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the launching intent has no INITHOST extra.
        boolean initHost = getIntent().getBooleanExtra("INITHOST", false);
        mSettingHolder = new SettingHolder(LayoutInflater.from(this).inflate(R.layout.setting_layout, null), initHost);
        setContentView(mSettingHolder.getRootView());
    }

    @Override
    public void onBackPressed() {
        // The holder is asked to go back first; the activity then closes as usual.
        if (mSettingHolder != null)
            mSettingHolder.back();
        super.onBackPressed();
    }
}
