/*
 * Builds a bottom-anchored private chat dialog for one user. It inflates a ResizeLayout, fills the
 * dialog with it, and gives the layout, the UserInfo and the dialog to a PadPrivateInputHolder. It
 * uses the Dialog_normal style rather than a full-screen one, and it always starts with the soft
 * keyboard hidden.
 */
package com.gensee.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gensee.holder.pad.PadPrivateInputHolder;
import com.gensee.routine.UserInfo;
import com.gensee.webcast.R;

public class PadPrivateDialog extends Dialog {

    public PadPrivateDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        protected Context context;
        private ResizeLayout layout;
        /**
         * Replaced on each create() call. Callers reach the holder through this field after create
         * returns.
         */
        public PadPrivateInputHolder padPrivateInputHolder;

        public Builder(Context context) {
            this.context = context;
        }

        public PadPrivateDialog create(UserInfo userInfo) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the MATCH_PARENT params passed to addContentView below size
            // it.
            layout = (ResizeLayout) inflater.inflate(R.layout.pad_private_chat_dialog_layout, null);
            final PadPrivateDialog dialog = new PadPrivateDialog(context, R.style.Dialog_normal);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            padPrivateInputHolder = new PadPrivateInputHolder(layout, userInfo, dialog);
            // Set after the holder is built, so the keyboard stays hidden until the user focuses a
            // field.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            return dialog;
        }
    }
}
