/*
 * Shows an about screen by inflating a layout, wrapping it in a holder and displaying the holder's
 * root view.
 */
package com.gensee.glive;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.gensee.holder.AboutHolder;
import com.gensee.webcast.R;
import com.gensee.glivesdk.glive.BaseActivity;

/**
 * 关于页面 </br>
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutHolder about = new AboutHolder(LayoutInflater
                .from(this).inflate(R.layout.about_layout, null),null);
        // Shows the holder's root view rather than the layout inflated on the line above.
        setContentView(about.getRootView());
    }
}
