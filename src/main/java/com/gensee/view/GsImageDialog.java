/*
 * Builds a dialog with no title bar from a title and up to two button specs, collected through a
 * chainable Builder. create inflates the layout and sets the title, then passes each button to
 * bindButton. bindButton hides a button that has no listener; otherwise it sets the button's text,
 * and a click dismisses the dialog and then calls the listener. The left button reports
 * BUTTON_POSITIVE and the right one BUTTON_NEGATIVE.
 */
package com.gensee.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gensee.webcast.R;

/**
 * A small dialog about one user: a picture, the user's name as title and up to two buttons.
 * A button runs its listener and closes the dialog; a button never set is not shown.
 */
public class GsImageDialog extends Dialog {

    public GsImageDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private int leftTextId;
        private int rightTextId;
        private int leftTextColor;
        /**
         * Set only by setLeftButtonTextColor, so a colour value of 0 can still be applied, and an
         * unset colour leaves the layout's own colour.
         */
        private boolean bLeftTextColor;
        private DialogInterface.OnClickListener leftListener;
        private DialogInterface.OnClickListener rightListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLeftButton(int textId, DialogInterface.OnClickListener listener) {
            this.leftTextId = textId;
            this.leftListener = listener;
            return this;
        }

        public Builder setRightButton(int textId, DialogInterface.OnClickListener listener) {
            this.rightTextId = textId;
            this.rightListener = listener;
            return this;
        }

        public Builder setLeftButtonTextColor(int color) {
            this.leftTextColor = color;
            this.bLeftTextColor = true;
            return this;
        }

        public GsImageDialog create() {
            final GsImageDialog dialog = new GsImageDialog(context, R.style.Dialog_normal);
            // Requested before setContentView, because window features cannot be added once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.gs_image_dialog, null);
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.gs_image_dialog_title_tv)).setText(title);
            TextView tvLeft = (TextView) layout.findViewById(R.id.gs_image_dialog_left_btn);
            TextView tvRight = (TextView) layout.findViewById(R.id.gs_image_dialog_right_btn);
            // The listener, not the text id, decides whether a button shows, so passing a null
            // listener to setLeftButton or setRightButton hides that button.
            bindButton(dialog, tvLeft, leftTextId, leftListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, tvRight, rightTextId, rightListener, DialogInterface.BUTTON_NEGATIVE);
            // The colour is applied after bindButton, so it also holds for a left button that
            // bindButton has just set up.
            if (bLeftTextColor) {
                tvLeft.setTextColor(leftTextColor);
            }
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        private void bindButton(final Dialog dialog, TextView button, int textId,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the listener runs, and the which value tells the
                    // listener which side was pressed.
                    dialog.dismiss();
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
