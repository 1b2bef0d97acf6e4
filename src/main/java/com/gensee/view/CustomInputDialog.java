/*
 * Builds a dialog anchored to the bottom of the screen, with one text field and a send button
 * wired to the room's chat. create inflates the layout and limits the input length to a value read
 * from ChatResource. On send it trims the text, ignores blank input, and passes a plain and a raw
 * form to the ChatImpl it picks by testing which room activity the context is. The Builder keeps
 * only the context, so each create call makes a new dialog.
 */
package com.gensee.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.chat.gif.SpanResource;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.glive.live.PortraitLiveActivity;
import com.gensee.glive.live.PureVideoLiveActivity;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.rtlib.ChatResource;
import com.gensee.webcast.R;

/**
 * A one-line public chat input at the bottom of the screen, for rooms where the input bar is
 * not shown (full screen, portrait). Send goes to the room's ChatImpl and closes the dialog.
 */
public class CustomInputDialog extends Dialog {

    public CustomInputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomInputDialog create() {
            final CustomInputDialog dialog = new CustomInputDialog(context, R.style.Dialog_normal);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_input_dialog, null);
            // The no-title feature is requested before setContentView, since Android rejects
            // window features once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            final EditText edtContent = (EditText) layout.findViewById(R.id.input_dialog_edt);
            // ChatResource is initialised here, before getChatContextMax reads the length limit on
            // the next line.
            ChatResource.initChatResource(context.getApplicationContext());
            edtContent.setFilters(new android.text.InputFilter[]{
                    new android.text.InputFilter.LengthFilter(ChatResource.getChatContextMax(context))});
            TextView tvSend = (TextView) layout.findViewById(R.id.input_dialog_send_tv);
            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = edtContent.getText().toString().trim();
                    // Whitespace-only input trims to empty and is ignored, so the dialog stays
                    // open.
                    if (content.length() == 0) {
                        return;
                    }
                    // chatImpl is null when the context is none of the three room activities; the
                    // text is then not sent, but the field still clears and the dialog closes.
                    ChatImpl chatImpl = getChatImpl();
                    if (chatImpl != null) {
                        // The first argument is the plain-text form from SpanResource.toPlainText,
                        // the second the trimmed text as typed.
                        chatImpl.sendPublicMsg(SpanResource.toPlainText(content), content);
                    }
                    edtContent.setText("");
                    dialog.dismiss();
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // The keyboard opens with the dialog, and the window resizes so the bar stays
                // above it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        /**
         * The activity classes are tested in this order, and the first match supplies the
         * ChatImpl.
         */
        private ChatImpl getChatImpl() {
            if (context instanceof LiveAcitivity) {
                return ((LiveAcitivity) context).getChatImpl();
            } else if (context instanceof PortraitLiveActivity) {
                return ((PortraitLiveActivity) context).getChatImpl();
            } else if (context instanceof PureVideoLiveActivity) {
                return ((PureVideoLiveActivity) context).getChatImpl();
            }
            return null;
        }
    }
}
