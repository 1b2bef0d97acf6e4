package com.gensee.ui.join;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.ui.holder.WatchWordHolder;
import com.gensee.webcast.R;

/**
 * Second join step: nickname, watchword or login account. The holder reads the room from the
 * intent extras JoinHolder puts.
 */
public class JoinWatchWordActivity extends BaseActivity {

    private WatchWordHolder mWatchWordHolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View watchWordView = LayoutInflater.from(this).inflate(R.layout.join_watchword_layout, null);
        setContentView(watchWordView);
        mWatchWordHolder = new WatchWordHolder(watchWordView);
        setStatusBar(Color.WHITE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mWatchWordHolder) {
            // Shows the publish settings again after JoinPubSetActivity changed them.
            mWatchWordHolder.resume();
        }
    }
}
