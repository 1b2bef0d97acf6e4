/*
 * Screen that sets a white status bar, inflates its layout without a parent, shows it, and hands
 * the root view to SubjectSettingHolder with null params, keeping the holder in a field.
 */
package com.gensee.ui.sitemanage.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.ui.sitemanage.holder.SubjectSettingHolder;
import com.gensee.webcast.R;

public class SubjectSettingActivity extends BaseActivity {
    private SubjectSettingHolder mSubjectSettingHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(Color.WHITE);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_subject_setting_layout, null);
        setContentView(rootView);
        mSubjectSettingHolder = new SubjectSettingHolder(rootView, null);
    }
}
