package com.gensee.holder;

import android.view.View;
import android.view.ViewGroup;

import com.gensee.webcast.R;

/**
 * The room's loading overlay (linLoadView inside the room root): a progress bar while joining or
 * reconnecting, or the "network disconnected" note. linLoadPro is sized to the area it covers.
 */
public class LoadingViewHolder extends BaseHolder {
    private View linLoadView;
    private View linLoadPro;
    private View linLoadPb;
    private View linLoadNetDisconnected;

    public LoadingViewHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        linLoadView = findViewById(R.id.linLoadView);
        linLoadPro = linLoadView.findViewById(R.id.linLoadPro);
        linLoadPb = linLoadView.findViewById(R.id.progress_bar);
        linLoadNetDisconnected = linLoadView.findViewById(R.id.linLoadNetDisconnected);
    }

    @Override
    public void onClick(View v) {
    }

    public void showLinLoadPb() {
        linLoadView.setVisibility(View.VISIBLE);
        linLoadPb.setVisibility(View.VISIBLE);
        linLoadNetDisconnected.setVisibility(View.GONE);
    }

    public void showLinLoadNetDisconnected() {
        linLoadView.setVisibility(View.VISIBLE);
        linLoadPb.setVisibility(View.GONE);
        linLoadNetDisconnected.setVisibility(View.VISIBLE);
    }

    /**
     * Only the disconnected note is hidden; the overlay goes too when nothing else shows on it.
     */
    public void setLinLoadNetDisconnectedVisible(boolean isVisible) {
        linLoadNetDisconnected.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            linLoadView.setVisibility(View.VISIBLE);
        } else if (linLoadPb.getVisibility() != View.VISIBLE) {
            linLoadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(boolean isShow) {
        linLoadView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isShow() {
        return linLoadView.getVisibility() == View.VISIBLE;
    }

    public void setLinLoadProLayoutParams(ViewGroup.LayoutParams params) {
        linLoadPro.setLayoutParams(params);
    }

    public void bringToFront() {
        linLoadView.bringToFront();
    }
}
