/*
 * Drives the About screen. initComp binds the back button, a version label, a scan icon and a
 * share popup, and onClick shows that popup, hides it or closes the screen. The version label
 * reads the app name, then " V", then the package version name. The holder keeps no data of its
 * own, so initData is empty.
 */
package com.gensee.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

public class AboutHolder extends BaseHolder {
    private TextView tvVersion;
    private ImageView ivCLose;
    private ImageView ivScan;

    private LinearLayout lyPopShare;
    private ImageView ivPopShareClose;
    public AboutHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                close();
                break;
            case R.id.about_scan_iv:
                // The scan icon only ever shows the popup; hiding it is left to the popup's own
                // close icon.
                if (lyPopShare.getVisibility() != View.VISIBLE)
                    lyPopShare.setVisibility(View.VISIBLE);
                break;
            case R.id.about_pop_share_close_iv:
                lyPopShare.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Casts the holder's context to an Activity and finishes it, which closes the About screen.
     */
    private void close() {
        ((Activity) getContext()).finish();
    }

    @Override
    protected void initComp(Object value) {
        ivCLose = (ImageView) findViewById(R.id.back);
        ivCLose.setOnClickListener(this);
        tvVersion = (TextView) findViewById(R.id.about_tip_tv);
        String sVersionName = GenseeUtils.getVersionName(getContext());
        String sText = new StringBuilder(getString(R.string.app_name)) .append(" V").append(sVersionName).toString();
        tvVersion.setText(sText);

        ivScan = (ImageView) findViewById(R.id.about_scan_iv);
        ivScan.setOnClickListener(this);
        lyPopShare =(LinearLayout) findViewById(R.id.about_pop_share_ly);
        ivPopShareClose = (ImageView) findViewById(R.id.about_pop_share_close_iv);
        ivPopShareClose.setOnClickListener(this);
    }

}
