/*
 * The playback screen's doc area, built on the float bar holder, so the bar's buttons and this doc
 * view share one root. It keeps the root's first layout params for getLayoutParam and
 * showPortraitDocNorScreen, swaps to match-parent for full screen, and forwards bar events to the
 * listener as doc events. Page reports from the player are posted to the UI thread, where they
 * toggle the default view and update the page number.
 */
package com.gensee.holder.doc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.VodPlayerImp;
import com.gensee.holder.IVDClickListener;
import com.gensee.holder.vdbar.VDBarHolder;
import com.gensee.view.GSDocViewGx;
import com.gensee.webcast.R;

/**
 * The document area of the playback screen, with its float buttons and the page number. Its
 * starting layout is the lower slot, kept for getLayoutParam.
 */
public class VodDocHolder extends VDBarHolder implements VodPlayerImp.OnVodDocListener {

    private GSDocViewGx mDocView;
    private TextView tvPage;
    private RelativeLayout.LayoutParams bottomParam;

    public VodDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        // Read before super.initComp, so the saved params are the ones the root had on entry;
        // these are the lower slot used to go back from full screen.
        bottomParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        super.initComp(value);
        mDocView = (GSDocViewGx) findViewById(R.id.docView);
        tvPage = (TextView) findViewById(R.id.vod_doc_page_tv);
        // Taps anywhere on the area show the float buttons.
        findViewById(R.id.vod_doc_touch).setOnClickListener(this);
        // The default view shows until the player reports a page.
        showDefView(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vod_doc_touch) {
            showFloatBtns();
        } else {
            super.onClick(v);
        }
    }

    public GSDocViewGx getDocView() {
        return mDocView;
    }

    public RelativeLayout.LayoutParams getLayoutParam() {
        return bottomParam;
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    public void showFullScreen() {
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The document over the whole portrait screen.
     */
    public void showPortraitDocFullScreen() {
        showFullScreen();
        show(true);
    }

    /**
     * Back from showPortraitDocFullScreen to the lower slot; the caller lays it out from there.
     */
    public void showPortraitDocNorScreen() {
        // Restores the params saved in initComp; it does not hide the view that
        // showPortraitDocFullScreen showed.
        rootView.setLayoutParams(getLayoutParam());
    }

    @Override
    protected void onShowFloatTitle(int visible) {
        if (listener != null) {
            listener.onFloatBtnShow(IVDClickListener.TYPE_DOC, visible);
        }
    }

    @Override
    protected void onContentSwitchClick() {
        if (listener != null) {
            listener.onFullContentSwitch(IVDClickListener.TYPE_DOC);
        }
    }

    @Override
    protected void onSwitchToFullScreen() {
        if (listener != null) {
            listener.onSwitchToFull(IVDClickListener.TYPE_DOC);
        }
    }

    @Override
    public void onVodDocPage(final int index, final int count, String title) {
        post(new Runnable() {
            @Override
            public void run() {
                // An index below zero means no page: the default view shows and the page number
                // hides.
                showDefView(index < 0);
                tvPage.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
                // The index counts from zero, so index 2 of 10 reads "3/10".
                tvPage.setText((index + 1) + "/" + count);
            }
        });
    }
}
