package com.gensee.holder.topmessage;

import android.view.View;

/**
 * The top message tip of the video and doc room. The room hides it in full screen; a message that
 * arrives meanwhile is kept in the tip and shows when the room shows the tip again.
 */
public class VideoDocTopMsgTipHolder extends TopMsgTipHolder {
    private boolean isShown = true;

    public VideoDocTopMsgTipHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void show(boolean isShow) {
        isShown = isShow;
        super.show(isShow);
    }

    @Override
    public void onBraodcastMsg(String msg) {
        super.onBraodcastMsg(msg);
        hideIfNotShown();
    }

    @Override
    public void onQaReplying(String nickName) {
        super.onQaReplying(nickName);
        hideIfNotShown();
    }

    private void hideIfNotShown() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isShown) {
                    rootView.setVisibility(View.GONE);
                }
            }
        });
    }
}
