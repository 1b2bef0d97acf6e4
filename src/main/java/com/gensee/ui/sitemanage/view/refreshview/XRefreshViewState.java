package com.gensee.ui.sitemanage.view.refreshview;

/**
 * 下拉刷新和加载更多的状态
 */

public enum XRefreshViewState {
    /**
     * 准备状态
     */
    STATE_READY,
    /**
     * 下拉刷新中...
     */
    STATE_REFRESHING,
    /**
     * 正常状态
     */
    STATE_NORMAL,
    /**
     * 加载更多中...
     */
    STATE_LOADING,
    /**
     * 加载更多完成后的状态
     */
    STATE_COMPLETE,
    /**
     * 完成状态
     */
    STATE_FINISHED,
    /**
     * 释放 加载更多
     */
    STATE_RELEASE_TO_LOADMORE
}
