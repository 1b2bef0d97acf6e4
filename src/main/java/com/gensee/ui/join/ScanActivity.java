/*
 * Hosts the scan-to-join screen, passing its root view to ScanHolder. Pause, stop, resume and
 * activity results are forwarded to the holder before super is called. Permission results go to
 * PermissionsHelper along with the camera permission callback from getCameraPermissionCallback.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.holder.ScanHolder;
import com.gensee.webcast.R;

/**
 * 扫码加入页面
 *
 */
public class ScanActivity extends BaseActivity {
    private ScanHolder scanHolder; // 扫码界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View scanView = LayoutInflater.from(this).inflate(R.layout.scan_layout, null);
        setContentView(scanView);
        scanHolder = new ScanHolder(scanView);
    }

    
    @Override
    protected void onPause() {
        // The holder is created in onCreate, so these null checks guard only callbacks that could
        // arrive before it exists.
        if (null != scanHolder) {
            scanHolder.onPause();
        }
        super.onPause();
    }


    @Override
    protected void onStop() {
        if (null != scanHolder) {
            scanHolder.onStop();
        }
        super.onStop();
    }


    @Override
    protected void onResume() {
        if (null != scanHolder) {
            scanHolder.onResume();
        }
        super.onResume();
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from activities started for a result reach the holder first, then super.
        if (null != scanHolder) {
            scanHolder.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsHelper.requestPermissionResult(this, requestCode, getCameraPermissionCallback(), permissions);
    }
}
