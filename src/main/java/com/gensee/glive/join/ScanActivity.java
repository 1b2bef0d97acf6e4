/*
 * Hosts the scan screen: it inflates scan_layout, wraps the root view in a ScanHolder and forwards
 * onPause, onStop, onResume and onActivityResult to that holder. Each forwarded callback checks
 * for a null holder and calls the holder before the superclass method.
 */
package com.gensee.glive.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.glive.BaseActivity;
import com.gensee.holder.join.ScanHolder;
import com.gensee.webcast.R;

public class ScanActivity extends BaseActivity {
    private ScanHolder scanHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.scan_layout, null);
        setContentView(view);
        // Created only after the layout is inflated and set, because the holder is built from that
        // root view.
        scanHolder = new ScanHolder(view);
    }

    @Override
    protected void onPause() {
        if (scanHolder != null) {
            scanHolder.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (scanHolder != null) {
            scanHolder.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (scanHolder != null) {
            scanHolder.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (scanHolder != null) {
            scanHolder.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
