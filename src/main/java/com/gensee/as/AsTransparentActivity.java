/*
 * Transparent activity that exists only to get screen-capture consent. It binds AsSendService in
 * onCreate, and once connected it launches the system capture-consent screen. On approval it
 * starts media projection with the display density and default display; on refusal it reports an
 * authorization failure. It then finishes, and onDestroy unbinds.
 */
package com.gensee.as;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class AsTransparentActivity extends Activity {
    /**
     * Lets onActivityResult tell the capture-consent result apart from any other result.
     */
    private static final int REQUEST_CODE = 100;
    private AsSendService mAsSendService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明背景的顶层view
        TextView txtRoot = new TextView(this);
        txtRoot.setBackgroundColor(Color.TRANSPARENT);
        setContentView(txtRoot);
        // Consent is requested only after this binding connects, so the service reference exists
        // before the result can arrive.
        this.bindService(new Intent(this, AsSendService.class),
                conn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds whether or not the connection completed.
        if (conn != null) {
            this.unbindService(conn);
            conn = null;
        }
    }

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is saved before the consent intent is launched so onActivityResult can
            // hand the user's grant to it.
            mAsSendService = ((AsSendService.AsServiceBinder) service).getService();
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (mAsSendService != null) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // resultCode and data carry the user's grant. Density and the default display
                    // size the capture.
                    mAsSendService.startMediaProjection(resultCode, data, displayMetrics.densityDpi, getWindowManager().getDefaultDisplay());
                }
            } else {
                if (mAsSendService != null) {
                    mAsSendService.asAuthorizationFailure();
                }
            }
        }
        // Every result, including one with a different request code, ends this activity, and its
        // onDestroy then unbinds the service.
        finish();
    }

}
