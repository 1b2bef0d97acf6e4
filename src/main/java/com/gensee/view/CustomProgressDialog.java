/*
 * A dialog whose spinner layout is set in the constructor. The show overload sets the message,
 * cancelability and cancel listener before showing it, and hides the message row when there is no
 * text.
 */
package com.gensee.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gensee.webcast.R;

/**
 * A spinner with an optional message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.gl_custom_progress_dialog);
    }

    public void show(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        TextView tvMessage = (TextView) findViewById(R.id.gl_progress_message_tv);
        tvMessage.setText(message);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the row.
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        show();
    }
}
