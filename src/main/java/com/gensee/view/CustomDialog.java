/*
 * Builder collects the texts, colours and listeners. create then inflates R.layout.dialog into a
 * new CustomDialog with the R.style.Dialog theme and fills it in. Subclasses can call the
 * protected create with their own layout and dialog. A title, message or button left null is
 * hidden. The builder keeps the created positive button, so the live setters change the shown
 * dialog. A second create points that reference at the newer dialog.
 */
package com.gensee.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.gensee.webcast.R;

/**
 * The app's message dialog: an optional title, a message and one or two buttons.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Keeps the dialog as wide as the screen after a rotation.
     */
    public void onConfigChanged(Activity activity) {
        // Reads the display width in pixels at call time; e.g. after turning from portrait to
        // landscape the dialog takes on the wider landscape width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        getWindow().setAttributes(layoutParams);
    }

    public static class Builder {
        protected Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        /**
         * Enabled by default, so a plain setPositiveButton gives a clickable button.
         */
        private boolean positiveButtonEnable = true;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Set only by create and null before it, so until then the live setters only change the
         * stored values.
         */
        private TextView positiveButton;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Also changes the button of a dialog that is already created.
         */
        public Builder setPositiveButtonText(String text) {
            this.positiveButtonText = text;
            if (positiveButton != null) {
                positiveButton.setText(text);
            }
            return this;
        }

        /**
         * 0 keeps the layout's colour.
         */
        public Builder setPositiveButtonTextColor(int color) {
            this.positiveButtonTextColor = color;
            return this;
        }

        /**
         * 0 keeps the layout's colour, as with the positive button.
         */
        public Builder setNegativeButtonTextColor(int color) {
            this.negativeButtonTextColor = color;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // Replaces any text set earlier through setPositiveButtonText.
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Enables or disables the positive button of the created dialog and colours its text.
         */
        public Builder setPositiveButtonEnable(boolean enable, int color) {
            this.positiveButtonEnable = enable;
            // The colour is stored too, so a later create applies it unless it is 0.
            this.positiveButtonTextColor = color;
            if (positiveButton != null) {
                positiveButton.setEnabled(enable);
                positiveButton.setTextColor(color);
            }
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog, null);
            // The new dialog uses the builder's context and the R.style.Dialog theme.
            CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // The layout fills the dialog's width and takes its content height; it has to be the
            // content before the protected create looks up its ids.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return create(layout, dialog);
        }

        /**
         * Fills the title, message and buttons of a dialog layout (ids title, message,
         * positiveButton, negativeButton) that is already the content of the dialog.
         */
        protected CustomDialog create(View layout, final CustomDialog dialog) {
            TextView tvTitle = (TextView) layout.findViewById(R.id.title);
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                // A null title hides the title view, and a set one forces it visible whatever the
                // layout says.
                tvTitle.setVisibility(View.GONE);
            }
            TextView tvMessage = (TextView) layout.findViewById(R.id.message);
            // A set message is not forced visible, so the layout's own visibility stays in effect;
            // only null hides it.
            if (message != null) {
                tvMessage.setText(message);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            // Kept in the field so that setPositiveButtonText and setPositiveButtonEnable can
            // reach this dialog after create.
            positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                // 0 leaves the layout's text colour in place.
                if (positiveButtonTextColor != 0) {
                    positiveButton.setTextColor(positiveButtonTextColor);
                }
                // The stored enable flag applies to the new dialog, so a
                // setPositiveButtonEnable(false, …) made before create also holds.
                positiveButton.setEnabled(positiveButtonEnable);
                // The listener runs first and gets this dialog and BUTTON_POSITIVE, then the
                // dialog is dismissed; with no listener the button just closes the dialog.
                positiveButton.setOnClickListener(v -> {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                });
            } else {
                // The button is hidden, but the field still holds it, so a later
                // setPositiveButtonText only changes the text of a hidden view.
                positiveButton.setVisibility(View.GONE);
            }
            TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                if (negativeButtonTextColor != 0) {
                    negativeButton.setTextColor(negativeButtonTextColor);
                }
                // Like the positive button: the listener gets BUTTON_NEGATIVE, then the dialog is
                // dismissed whether or not a listener is set.
                negativeButton.setOnClickListener(v -> {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                });
            } else {
                // With no negative text only the positive button shows, which gives a one-button
                // dialog.
                negativeButton.setVisibility(View.GONE);
            }
            return dialog;
        }
    }
}
