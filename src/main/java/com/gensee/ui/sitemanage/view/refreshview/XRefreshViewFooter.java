/*
 * Footer row for load-more that inflates its layout into itself and maps each state call from the
 * refresh view to a spinner visibility and a hint string. The inflated content's visibility
 * changes only through show(), which remembers the last value in showing so repeated calls do
 * nothing. The refreshing state makes the row visible again, and the finish state may hide it
 * after resetting the text.
 */
package com.gensee.ui.sitemanage.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gensee.ui.sitemanage.view.refreshview.callback.IFooterCallBack;
import com.gensee.webcast.R;

/**
 * The load-more row at the bottom of the list.
 */
public class XRefreshViewFooter extends LinearLayout implements IFooterCallBack {

    private View mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    /**
     * Mirrors the content's last set visibility; it starts true, so an early show(true) is a no-op
     * and the content keeps its inflated visibility.
     */
    private boolean showing = true;

    public XRefreshViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XRefreshViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.xrefreshview_footer, this);
        mContentView = findViewById(R.id.xrefreshview_footer_content);
        mProgressBar = (ProgressBar) findViewById(R.id.xrefreshview_footer_progressbar);
        mHintView = (TextView) findViewById(R.id.xrefreshview_footer_hint_textview);
        // Starts in the idle state: spinner gone, normal hint.
        onStateReady();
    }

    @Override
    public void onStateReady() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText(R.string.gl_xlistview_footer_hint_normal);
    }

    @Override
    public void onReleaseToLoadMore() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText(R.string.gl_xlistview_footer_hint_ready);
    }

    @Override
    public void onStateRefreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
        mHintView.setText(R.string.list_footer_loading);
        // Shows the row again in case an earlier finish hid it.
        show(true);
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        onStateReady();
        if (hideFooter) {
            show(false);
        }
    }

    @Override
    public void onStateComplete() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText(R.string.list_footer_complete);
    }

    @Override
    public void show(boolean show) {
        if (show == showing) {
            return;
        }
        showing = show;
        mContentView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getFooterHeight() {
        // Zero until the view has been measured.
        return getMeasuredHeight();
    }
}
