package com.gensee.holder.pad;

import android.view.View;

import com.gensee.core.RTLive;
import com.gensee.holder.BaseHolder;
import com.gensee.view.MicVolumeView;
import com.gensee.webcast.R;

/**
 * The own-mic badge of the pad: the mic level while the mic is open, and a tap on it closes the
 * mic. With bClickable false the badge takes no clicks itself; the holder of the view around it
 * routes taps to closeMic (the local preview does so, as it consumes every touch for dragging).
 */
public class PadMicHolder extends BaseHolder {
    private MicVolumeView micVolumeView;

    public PadMicHolder(View rootView, boolean bClickable) {
        super(rootView, bClickable);
    }

    @Override
    protected void initComp(Object value) {
        micVolumeView = (MicVolumeView) findViewById(R.id.pad_mic_volume_view);
        if ((Boolean) value) {
            rootView.setOnClickListener(this);
        }
        // Hidden until the mic opens.
        setMicVisible(false);
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    public void onClick(View v) {
        closeMic();
    }

    /**
     * Only a visible badge stands for an open mic, so a tap on a hidden one does nothing.
     */
    public void closeMic() {
        if (rootView.getVisibility() == View.VISIBLE) {
            RTLive.getIns().audioCloseMic();
            setMicVisible(false);
        }
    }

    public void setMicVisible(boolean isVisible) {
        rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            micVolumeView.onLevel(0);
        }
    }

    /**
     * Levels may come from any thread; they are drawn only while the badge shows.
     */
    public void onLevel(final int nLevel) {
        post(new Runnable() {
            @Override
            public void run() {
                if (rootView.getVisibility() == View.VISIBLE) {
                    micVolumeView.onLevel(nLevel);
                }
            }
        });
    }
}
