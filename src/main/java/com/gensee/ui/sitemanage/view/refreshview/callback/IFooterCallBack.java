package com.gensee.ui.sitemanage.view.refreshview.callback;

/**
 * What XRefreshView asks of the load-more footer that the list adapter shows as its last row.
 */
public interface IFooterCallBack {
    /**
     * Idle, more can be loaded.
     */
    void onStateReady();

    /**
     * Pulled up far enough: releasing now loads more.
     */
    void onReleaseToLoadMore();

    void onStateRefreshing();

    void onStateFinish(boolean hideFooter);

    /**
     * Everything has been loaded.
     */
    void onStateComplete();

    void show(boolean show);

    int getFooterHeight();
}
