/*
 * Shows the playback video inside the float-button bar that VDBarHolder provides. A tap on the
 * video brings up the float buttons. The player's video callback switches the default picture on
 * or off. The title, content-switch and full-screen events go to the listener, tagged TYPE_VIDEO.
 */
package com.gensee.holder.video.vod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gensee.core.VodPlayerImp;
import com.gensee.holder.IVDClickListener;
import com.gensee.holder.vdbar.VDBarHolder;
import com.gensee.view.GSVideoView;
import com.gensee.webcast.R;

/**
 * The video area of the playback screen, with its float buttons. VodTopFloatHolder lays it out
 * and is its IVDClickListener.
 */
public class VodVideoHolder extends VDBarHolder implements VodPlayerImp.OnVodVideoListener {

    private GSVideoView mVideoView;

    public VodVideoHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        mVideoView = (GSVideoView) findViewById(R.id.videoView);
        mVideoView.setOnClickListener(this);
        // The default view covers the video until onVodVideo reports that there is video.
        showDefView(true);
    }

    @Override
    public void onClick(View v) {
        // Only a tap on the video view shows the float buttons; every other click is left to
        // VDBarHolder.
        if (v.getId() == R.id.videoView) {
            showFloatBtns();
        } else {
            super.onClick(v);
        }
    }

    public GSVideoView getVideoView() {
        return mVideoView;
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    public void showFullScreen() {
        // Full screen replaces the params that layout set, so a later layout call is needed to
        // bring back the placed size.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onShowFloatTitle(int visible) {
        // Each forward is skipped while no listener is set, and TYPE_VIDEO tells the listener
        // which area the event came from.
        if (listener != null) {
            listener.onFloatBtnShow(IVDClickListener.TYPE_VIDEO, visible);
        }
    }

    @Override
    protected void onContentSwitchClick() {
        if (listener != null) {
            listener.onFullContentSwitch(IVDClickListener.TYPE_VIDEO);
        }
    }

    @Override
    protected void onSwitchToFullScreen() {
        if (listener != null) {
            listener.onSwitchToFull(IVDClickListener.TYPE_VIDEO);
        }
    }

    @Override
    public void onVodVideo(final boolean hasVideo) {
        post(new Runnable() {
            @Override
            public void run() {
                // hasVideo false shows the default view again and true hides it; the change is
                // posted rather than made inside the player's callback.
                showDefView(!hasVideo);
            }
        });
    }
}
