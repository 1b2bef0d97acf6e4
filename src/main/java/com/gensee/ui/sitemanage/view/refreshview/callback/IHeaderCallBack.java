package com.gensee.ui.sitemanage.view.refreshview.callback;

/**
 * What XRefreshView asks of its pull-down header.
 */
public interface IHeaderCallBack {
    int getHeaderHeight();

    void hide();

    void show();

    /**
     * Pulled less than the header height: releasing now does not refresh.
     */
    void onStateNormal();

    /**
     * Pulled past the header height: releasing now refreshes.
     */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    /**
     * @param headerMovePercent pulled distance / header height
     * @param offsetY           pulled distance in px
     * @param deltaY            change since the last move in px
     */
    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    void setRefreshTime(long lastRefreshTime);
}
