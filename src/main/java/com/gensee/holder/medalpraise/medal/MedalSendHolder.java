/*
 * Offers a dialog for giving a medal to one user. The holder has no views or data of its own, and
 * the send itself is passed to the listener set through setOnRtMedalSendListener.
 */
package com.gensee.holder.medalpraise.medal;

import android.view.View;

import com.gensee.holder.BaseHolder;
import com.gensee.routine.UserInfo;
import com.gensee.view.GsImageDialog;
import com.gensee.webcast.R;

/**
 * 发奖章holder
 */
public class MedalSendHolder extends BaseHolder {

    private OnRtMedalSendListener onRtMedalSendListener;

    public OnRtMedalSendListener getOnRtMedalSendListener() {
        return onRtMedalSendListener;
    }

    public void setOnRtMedalSendListener(OnRtMedalSendListener onRtMedalSendListener) {
        this.onRtMedalSendListener = onRtMedalSendListener;
    }

    public MedalSendHolder(View rootView, Object param) {
        super(rootView, param);
    }

    @Override
    protected void initComp(Object param) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData(Object param) {

    }

    /**
     * 给指定用户发奖章
     * @param user 用户
     */
    public void sendMedalToUser(UserInfo user) {
        GsImageDialog.Builder imgbuilder = new GsImageDialog.Builder(getContext());
        imgbuilder.setTitle(user.getName());
        // The listener is read when the button is pressed, not when the dialog is built; pressing
        // it sends the medal to the user captured here.
        imgbuilder.setLeftButton(R.string.medal_send, (dialog, which) -> onRtMedalSendListener.onRtMedalSend(user));
        imgbuilder.setLeftButtonTextColor(getColor(R.color.medal_send_btn_color));
        imgbuilder.create().show();
    }
}
