/*
 * Builds a full-screen input dialog anchored to the bottom from an inflated ResizeLayout, and
 * hands the input behaviour to a PadInputHolder. create() connects the listener, the default text
 * and the chat mode. It also decides whether the soft keyboard starts shown or hidden, depending
 * on whether the avatar panel is opened first.
 */
package com.gensee.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gensee.holder.pad.PadInputHolder;
import com.gensee.webcast.R;

public class PadInputDialog extends Dialog {

    public PadInputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        protected Context context;
        private ResizeLayout layout;
        /**
         * Set by each create() call, which replaces the previous holder. Read it only after
         * create.
         */
        public PadInputHolder dialogInputHolder;


        public Builder(Context context) {
            this.context = context;
        }

        public PadInputDialog create( PadInputHolder.InputListener listener,boolean isChatInputMode,boolean isShowAvatar,CharSequence regain) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so it takes its size from the MATCH_PARENT params given to
            // addContentView below.
            layout = (ResizeLayout) inflater.inflate(R.layout.pad_input_dialog, null);
            final PadInputDialog dialog = new PadInputDialog(context, R.style.Dialog_Fullscreen);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialogInputHolder = new PadInputHolder(layout, dialog);
            // When the avatar panel opens straight away the keyboard starts hidden. Otherwise it
            // is requested visible as soon as the dialog takes focus.
            if (isShowAvatar) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialogInputHolder.avatarOnclick();
            } else {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            // The listener, default text and mode are set after avatarOnclick, so they are applied
            // on top of whatever that call changes.
            dialogInputHolder.setInputListener(listener);
            dialogInputHolder.setDefaultText(regain);
            dialogInputHolder.setIsChatInputMode(isChatInputMode);

            return dialog;
        }

    }
}
