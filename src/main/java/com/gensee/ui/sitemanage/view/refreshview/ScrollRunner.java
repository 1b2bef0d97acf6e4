/*
 * A Runnable base that carries a public flag marking load-more as stopped.
 */
package com.gensee.ui.sitemanage.view.refreshview;

public abstract class ScrollRunner implements Runnable {
    /**
     * 是否停止加载更多
     */
    public boolean isStopLoadMore = false;

}
