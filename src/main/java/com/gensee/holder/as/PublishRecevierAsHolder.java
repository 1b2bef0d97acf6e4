package com.gensee.holder.as;

import android.view.View;
import android.widget.TextView;

import com.gensee.holder.BaseHolder;
import com.gensee.webcast.R;

/**
 * The notice a publisher gets while another user shares the screen: a message over the room,
 * which keeps touches from reaching the room's controls below it until it is dismissed.
 */
public class PublishRecevierAsHolder extends BaseHolder {

    private TextView tvMsg;
    private OnPublishReceiverAsListener mListener;

    public interface OnPublishReceiverAsListener {
        /**
         * The notice went away; the room shows its own controls again.
         */
        void finishEndReceiverAs();
    }

    public PublishRecevierAsHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        tvMsg = (TextView) findViewById(R.id.as_receiver_msg_tv);
        findViewById(R.id.as_receiver_ok_btn).setOnClickListener(this);
    }

    @Override
    protected void initData(Object value) {
        show(false);
    }

    public void setOnPublishReceiverAsListener(OnPublishReceiverAsListener listener) {
        mListener = listener;
    }

    /**
     * Touches on the notice stop here instead of clicking the room's controls under it.
     */
    public void unEnabelClick() {
        rootView.setClickable(true);
    }

    public void showDialogByAS(String msg) {
        tvMsg.setText(msg);
        show(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.as_receiver_ok_btn) {
            show(false);
            if (mListener != null) {
                mListener.finishEndReceiverAs();
            }
        }
    }
}
