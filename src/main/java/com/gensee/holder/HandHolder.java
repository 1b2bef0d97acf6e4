package com.gensee.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.webcast.R;

/**
 * The hand button of a float bar (linHand inside the bar). A tap raises or lowers the own hand;
 * updateHand shows the count down text while the hand is up.
 */
public class HandHolder extends BaseHolder {
    private View linHand;
    private ImageView imgHand;
    private TextView txtHandTime;
    private OnHandHolderListener onHandHolderListener;

    public interface OnHandHolderListener {
        void onImageHandSelect();
    }

    public HandHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        if (value instanceof OnHandHolderListener) {
            onHandHolderListener = (OnHandHolderListener) value;
        }
        linHand = findViewById(R.id.linHand);
        if (linHand == null) {
            return;
        }
        imgHand = (ImageView) linHand.findViewById(R.id.imgHand);
        txtHandTime = (TextView) linHand.findViewById(R.id.txtHandTime);
        linHand.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.linHand) {
            return;
        }
        if (onHandHolderListener != null) {
            onHandHolderListener.onImageHandSelect();
        }
        if (imgHand.isSelected()) {
            RTLive.getIns().getRtSdk().roomHanddown(false, null);
        } else {
            RTLive.getIns().getRtSdk().roomHandup("", null);
        }
    }

    public void setImageHandVisible(boolean isVisible) {
        if (linHand != null) {
            linHand.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param strTime text shown beside the hand, the seconds left until it goes down by itself
     * @param isHand  true while the own hand is up
     */
    public void updateHand(String strTime, boolean isHand) {
        if (linHand == null) {
            return;
        }
        txtHandTime.setText(strTime);
        imgHand.setSelected(isHand);
        txtHandTime.setVisibility(isHand ? View.VISIBLE : View.GONE);
        linHand.setBackgroundResource(isHand ? R.drawable.icon_hand_bg : R.drawable.cycle_gray_bg);
    }
}
