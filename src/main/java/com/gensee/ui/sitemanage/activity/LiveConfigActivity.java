/*
 * Shows the live configuration layout. onCreate only sets the content view and does nothing more.
 */
package com.gensee.ui.sitemanage.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.webcast.R;

public class LiveConfigActivity extends BaseActivity {
    private LinearLayout joinPasswordLy;
    private EditText joinInputPasswordEdt;
    private ImageView joinInputPasswordIv;
    private Button createBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_config);
    }

    /**
     * Looks up the password row, the password input, its icon and the create button by id. It
     * needs setContentView to have run first, or each lookup returns null.
     */
    private void assignViews() {
         joinPasswordLy = (LinearLayout) findViewById(R.id.join_password_ly);
         joinInputPasswordEdt = (EditText) findViewById(R.id.join_input_password_edt);
         joinInputPasswordIv = (ImageView) findViewById(R.id.join_input_password_iv);
        createBtn = (Button) findViewById(R.id.create_btn);
    }
}
