/*
 * Shows two on/off settings as selectable views whose selected state mirrors stored preferences:
 * one for the hardware video decode flag and one for background play. A tap flips the view and
 * writes the new state back. For the decode flag, the tap also tells the listener set through
 * setOnSettingHardDecoderListener.
 */
package com.gensee.holder.more;

import android.view.View;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.holder.BaseHolder;
import com.gensee.webcast.R;

public class MoreSettingHoler extends BaseHolder {

    private View pad_hard_encode_iv;
    private View pad_enable_brackgroun_play_iv;

    private OnSettingHardDecoderListener onSettingHardDecoderListener;

    /**
     * The argument reaches initData, which ignores it, so the listener field stays null until the
     * setter is called.
     */
    public MoreSettingHoler(View rootView, Object onSettingHardDecoderListener) {
        super(rootView, onSettingHardDecoderListener);
    }

    @Override
    protected void initData(Object data) {

    }

    public void setOnSettingHardDecoderListener(OnSettingHardDecoderListener onSettingHardDecoderListener) {
        this.onSettingHardDecoderListener = onSettingHardDecoderListener;
    }

    @Override
    protected void initComp(Object listener) {
        pad_hard_encode_iv = findViewById(R.id.pad_hard_encode_iv);
        pad_hard_encode_iv.setOnClickListener(this);
        // Reads the decode flag with the single-argument getBoolean, unlike the background-play
        // flag below, which defaults to true.
        pad_hard_encode_iv.setSelected(GLiveSharePreferences.getIns().getBoolean("glive.pub.video.decode.type"));

        pad_enable_brackgroun_play_iv = findViewById(R.id.pad_enable_brackgroun_play_iv);
        pad_enable_brackgroun_play_iv.setOnClickListener(this);
        pad_enable_brackgroun_play_iv.setSelected(GLiveSharePreferences.getIns().getBoolean("glive.enable.backgroud.play", true));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pad_hard_encode_iv){
            // The new selected state is both the stored value and the value passed to the
            // listener, so the view, the preference and the listener agree after each tap.
            pad_hard_encode_iv.setSelected(!pad_hard_encode_iv.isSelected());
            GLiveSharePreferences.getIns().putBoolean("glive.pub.video.decode.type", pad_hard_encode_iv.isSelected());

            if (null != onSettingHardDecoderListener) {
                onSettingHardDecoderListener.onSettingHardDecoder(pad_hard_encode_iv.isSelected());
            }
        }else if (v.getId() == R.id.pad_enable_brackgroun_play_iv){
            pad_enable_brackgroun_play_iv.setSelected(!pad_enable_brackgroun_play_iv.isSelected());
            // Background play is only persisted; no listener is notified.
            GLiveSharePreferences.getIns().putBoolean("glive.enable.backgroud.play", pad_enable_brackgroun_play_iv.isSelected());
        }
    }
}
