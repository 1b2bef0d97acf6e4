package com.gensee.holder.chat;

import android.view.View;

/**
 * The public chat over the video of the landscape video room; it works as the portrait room's.
 */
public class PureVideoChatHolder extends PortraitChatHolder {

    public PureVideoChatHolder(View rootView, Object chatImpl) {
        super(rootView, chatImpl);
    }
}
