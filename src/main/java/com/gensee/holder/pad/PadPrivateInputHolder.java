package com.gensee.holder.pad;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.gensee.glive.live.LiveAcitivity;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.routine.UserInfo;
import com.gensee.view.ResizeLayout;
import com.gensee.webcast.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The pad's private chat input to one user: the chat input with the peer's name on top. Send
 * goes to the room's chat as a private message to that user.
 */
public class PadPrivateInputHolder extends PadInputHolder implements PadInputHolder.InputListener {
    private static final Map<Long, String> drafts = new HashMap<Long, String>();
    private UserInfo toUser;

    public PadPrivateInputHolder(ResizeLayout rootView, UserInfo userInfo, Dialog dialog) {
        super(rootView, dialog, userInfo);
    }

    @Override
    protected void initDatas(Object... objs) {
        toUser = (UserInfo) objs[0];
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        TextView tvTo = (TextView) findViewById(R.id.pad_private_to_tv);
        tvTo.setText(getString(R.string.pad_private_to, toUser.getName()));
        findViewById(R.id.pad_private_close_iv).setOnClickListener(this);
        setIsChatInputMode(true);
        setInputListener(this);
        setDefaultText(drafts.remove(toUser.getId()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pad_private_close_iv) {
            dialog.dismiss();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onSendMsg(String text, String rich) {
        ChatImpl chatImpl = ((LiveAcitivity) getActivity()).getChatImpl();
        if (chatImpl != null) {
            chatImpl.sendPrivateMsg(text, rich, toUser.getId(), toUser.getName());
        }
    }

    /**
     * An unsent text is kept per peer and offered again when a dialog to that peer opens.
     */
    @Override
    public void onRegainText(CharSequence text) {
        drafts.put(toUser.getId(), text.toString());
    }
}
