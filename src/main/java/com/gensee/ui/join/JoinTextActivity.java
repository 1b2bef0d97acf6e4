/*
 * Hosts the text-join screen: it inflates join_text_layout and hands the root view to TextHolder,
 * which does the work. It has TextHolder re-run initValue on each resume, so the values are
 * refreshed whenever the screen comes back.
 */
package com.gensee.ui.join;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.ui.holder.TextHolder;
import com.gensee.webcast.R;

public class JoinTextActivity extends BaseActivity {

    TextHolder mTextHolder = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View textView = LayoutInflater.from(this).inflate(R.layout.join_text_layout, null);
        setContentView(textView);
        mTextHolder = new TextHolder(textView);
        setStatusBar(Color.WHITE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mTextHolder) {
            mTextHolder.initValue();
        }
    }
}
