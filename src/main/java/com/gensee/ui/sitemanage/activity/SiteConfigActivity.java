package com.gensee.ui.sitemanage.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.ui.sitemanage.holder.login.LoginTextHolder;
import com.gensee.webcast.R;

/**
 * Site login screen: domain, account, password and service type, handled by LoginTextHolder.
 */
public class SiteConfigActivity extends BaseActivity {
    private LoginTextHolder mLoginTextHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(Color.WHITE);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_site_config, null);
        setContentView(rootView);
        mLoginTextHolder = new LoginTextHolder(rootView, null);
        // The holder handles back in onClick but does not register itself for it.
        findViewById(R.id.back).setOnClickListener(mLoginTextHolder);
    }
}
