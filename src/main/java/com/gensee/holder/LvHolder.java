package com.gensee.holder;

import android.view.View;
import android.widget.AbsListView;

import com.gensee.view.xlistview.XListView;
import com.gensee.webcast.R;

/**
 * Base of the message lists (chat and Q&A). The list is the XListView chat_lv under the root
 * view: pulling down asks refresh() for older rows, pulling up asks loadMore() for newer ones.
 * The holder also tracks whether the reader is at the bottom, so new rows scroll into view only
 * then.
 */
public abstract class LvHolder extends BaseHolder implements XListView.IXListViewListener,
        AbsListView.OnScrollListener {

    protected XListView lvChat;
    /** True from a pull until its result arrives, so one pull runs at a time. */
    protected boolean bRefreshing;
    private volatile boolean bLvBottom = true;
    private int nCountBeforeReload;
    private int nScrollState = SCROLL_STATE_IDLE;

    public LvHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        lvChat = (XListView) findViewById(R.id.chat_lv);
        lvChat.setPullRefreshEnable(true);
        lvChat.setPullLoadEnable(false);
        lvChat.setXListViewListener(this);
        lvChat.setOnScrollListener(this);
    }

    /** Asks for the rows older than the first one shown. */
    protected abstract void refresh();

    /** Asks for the rows newer than the last one shown. */
    protected abstract void loadMore();

    public boolean getLvBottom() {
        return bLvBottom;
    }

    public void setLvBottom(boolean bottom) {
        bLvBottom = bottom;
    }

    /**
     * bLatest: the rows shown reach the newest one, so there is nothing to load at the bottom.
     */
    protected void updateXListViewUi(boolean bLatest) {
        lvChat.setPullLoadEnable(!bLatest);
    }

    /**
     * Ends a pull: the header closes and the rows that were on screen stay there, below the
     * older rows just put above them.
     */
    protected void onLvReLoad() {
        lvChat.stopRefresh();
        int added = lvChat.getCount() - nCountBeforeReload;
        if (added > 0) {
            lvChat.setSelection(added);
        }
    }

    @Override
    public void onRefresh() {
        if (bRefreshing) {
            lvChat.stopRefresh();
            return;
        }
        bRefreshing = true;
        nCountBeforeReload = lvChat.getCount();
        refresh();
    }

    @Override
    public void onLoadMore() {
        if (bRefreshing) {
            lvChat.stopLoadMore();
            return;
        }
        bRefreshing = true;
        loadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        nScrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            bLvBottom = isLastRowVisible(view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
        }
    }

    /**
     * Only the reader's own scrolling moves the bottom mark; rows added below while the list is
     * idle leave it, so the list can follow them.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (nScrollState != SCROLL_STATE_IDLE) {
            bLvBottom = isLastRowVisible(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** The footer is the last row, so the last message shows when the second-last row does. */
    private boolean isLastRowVisible(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        return totalItemCount <= 0 || firstVisibleItem + visibleItemCount >= totalItemCount - 1;
    }
}
