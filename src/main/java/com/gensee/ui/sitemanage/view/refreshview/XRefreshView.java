/*
 * Turns drags on a list into refresh and load-more requests. onInterceptTouchEvent notes the down
 * point and, on moves, asks decide() whether to take the gesture. decide() chooses pull-down or
 * pull-up once, after the touch slop. onTouchEvent then moves the header through its top margin,
 * or translates the content upward, and on release calls startRefresh or startLoadMore, which tell
 * the listener. The caller ends these with stopRefresh, stopLoadMore or setLoadComplete.
 * mHeaderState, mLoadingMore and mLoadComplete together block a pull or a load while another is
 * under way.
 */
package com.gensee.ui.sitemanage.view.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.gensee.ui.sitemanage.view.refreshview.callback.IFooterCallBack;
import com.gensee.ui.sitemanage.view.refreshview.callback.IHeaderCallBack;
import com.gensee.ui.sitemanage.view.refreshview.recyclerview.BaseRecyclerAdapter;

/**
 * Pull-to-refresh container for one content view (a RecyclerView). Pulling down at the top shows
 * an XRefreshViewHeader and, released past its height, refreshes. More is loaded when the list is
 * scrolled to its load-more footer (auto load) or pulled up past it and released; the footer is the
 * custom load-more view of the list's BaseRecyclerAdapter.
 */
public class XRefreshView extends LinearLayout {

    /**
     * Pull distance is the finger distance divided by this.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Always child 0; mHeaderCallBack is the same object seen through its interface.
     */
    private XRefreshViewHeader mHeaderView;
    private IHeaderCallBack mHeaderCallBack;
    private View mContentView;
    /**
     * 0 until the first pull-down measures the header; every header offset is taken relative to
     * it.
     */
    private int mHeaderHeight;
    private int mTouchSlop;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoadMore = true;
    private boolean releaseToLoadMore = false;
    private boolean moveFootWhenDisablePullLoadMore = true;
    private boolean recyclerViewPullUp = true;
    private boolean pullUpWhenLoadCompleted = true;
    private boolean hideFooterWhenComplete = true;
    private boolean moveForHorizontal = false;
    /**
     * Milliseconds the header stays after a refresh ends.
     */
    private int pinnedTime = 1000;

    /**
     * Moves NORMAL to REFRESHING in startRefresh, REFRESHING to FINISHED in stopRefresh, and back
     * to NORMAL in resetHeader. Pulls and auto loads start only in NORMAL.
     */
    private XRefreshViewState mHeaderState = XRefreshViewState.STATE_NORMAL;
    /**
     * Set by startLoadMore and cleared by stopLoadMore or setLoadComplete; while true, neither
     * pull can start.
     */
    private boolean mLoadingMore = false;
    /**
     * Cleared by startRefresh, so a refresh reopens paging.
     */
    private boolean mLoadComplete = false;
    private SimpleXRefreshListener mListener;

    /**
     * Per-gesture touch state, reset on each ACTION_DOWN.
     */
    private float mDownX, mDownY, mLastY;
    private boolean mDecided;
    private boolean mPullingDown, mPullingUp;
    /**
     * Pixels pulled so far: how far the header shows when pulling down, or how far the content is
     * lifted when pulling up.
     */
    private float mOffsetY;

    public XRefreshView(Context context) {
        super(context);
        init(context);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new XRefreshViewHeader(context);
        mHeaderCallBack = mHeaderView;
        // Inserted at index 0 before inflation finishes, so the layout's own first child becomes
        // child 1.
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeaderCallBack.hide();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the second child is used. Without it, mContentView stays null and both canPullDown
        // and canPullUp refuse every pull.
        if (getChildCount() > 1) {
            mContentView = getChildAt(1);
        }
        if (mContentView instanceof RecyclerView) {
            ((RecyclerView) mContentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // dy > 0 is scrolling toward the end of the list, the only direction that can
                    // reach the footer.
                    if (dy > 0) {
                        checkAutoLoadMore();
                    }
                }
            });
        }
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    /**
     * true: a mostly horizontal move is left to the children (e.g. a ViewPager) and never pulls.
     */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            if (!enable) {
                footer.show(false);
            } else if (!mLoadComplete || !hideFooterWhenComplete) {
                footer.show(true);
            }
        }
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * true: more is loaded only by pulling the list up past the footer and releasing.
     */
    public void enableReleaseToLoadMore(boolean enable) {
        releaseToLoadMore = enable;
    }

    public void setMoveFootWhenDisablePullLoadMore(boolean move) {
        moveFootWhenDisablePullLoadMore = move;
    }

    /**
     * Whether the list can be pulled up at its end.
     */
    public void enableRecyclerViewPullUp(boolean enable) {
        recyclerViewPullUp = enable;
    }

    public void enablePullUpWhenLoadCompleted(boolean enable) {
        pullUpWhenLoadCompleted = enable;
    }

    public void setHideFooterWhenComplete(boolean hide) {
        hideFooterWhenComplete = hide;
    }

    /**
     * Ends a refresh: the header shows the finished state for pinnedTime, then hides.
     */
    public void stopRefresh() {
        // Ignored unless a refresh is running, so extra calls do nothing.
        if (mHeaderState != XRefreshViewState.STATE_REFRESHING) {
            return;
        }
        mHeaderState = XRefreshViewState.STATE_FINISHED;
        mHeaderCallBack.onStateFinish(true);
        mHeaderCallBack.setRefreshTime(System.currentTimeMillis());
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets only if the state is still FINISHED when the delay ends.
                if (mHeaderState == XRefreshViewState.STATE_FINISHED) {
                    resetHeader();
                }
            }
        }, pinnedTime);
    }

    public void stopLoadMore() {
        stopLoadMore(true);
    }

    public void stopLoadMore(boolean hideFooter) {
        mLoadingMore = false;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            // hideFooter is handed to the footer as is; stopLoadMore() passes true.
            footer.onStateFinish(hideFooter);
        }
    }

    /**
     * complete: everything is loaded; no more is loaded until the next refresh.
     */
    public void setLoadComplete(boolean complete) {
        mLoadComplete = complete;
        mLoadingMore = false;
        IFooterCallBack footer = getFooter();
        if (footer == null) {
            return;
        }
        // false reopens paging: the footer returns to its ready state and is shown.
        if (complete) {
            footer.onStateComplete();
            footer.show(!hideFooterWhenComplete);
        } else {
            footer.onStateReady();
            footer.show(true);
        }
    }

    private IFooterCallBack getFooter() {
        // Looked up through the adapter on every call, so a new adapter's footer is used. Returns
        // null when the content is not a RecyclerView, its adapter is not a BaseRecyclerAdapter,
        // or the footer view does not implement IFooterCallBack; callers then skip footer updates.
        if (mContentView instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) mContentView).getAdapter();
            if (adapter instanceof BaseRecyclerAdapter) {
                View footer = ((BaseRecyclerAdapter) adapter).getCustomLoadMoreView();
                if (footer instanceof IFooterCallBack) {
                    return (IFooterCallBack) footer;
                }
            }
        }
        return null;
    }

    private boolean isFooterInList() {
        if (mContentView instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) mContentView).getAdapter();
            return adapter instanceof BaseRecyclerAdapter && ((BaseRecyclerAdapter) adapter).isFooterShowing();
        }
        return false;
    }

    private void checkAutoLoadMore() {
        // Auto load needs loading enabled and automatic, no release-only mode, no load or refresh
        // under way, paging not complete, and the footer in the list.
        if (!pullLoadEnable || !autoLoadMore || releaseToLoadMore || mLoadingMore || mLoadComplete
                || mHeaderState != XRefreshViewState.STATE_NORMAL || !isFooterInList()) {
            return;
        }
        // canScrollVertically(1) false means the list cannot scroll further down, so its end is
        // showing.
        if (!mContentView.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    private void startLoadMore() {
        // Set before the listener runs, so further scroll events during the call do not start a
        // second load.
        mLoadingMore = true;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            footer.onStateRefreshing();
        }
        if (mListener != null) {
            // false is passed as isSilence.
            mListener.onLoadMore(false);
        }
    }

    private void startRefresh() {
        // The header stays pinned at full height (offset = mHeaderHeight) until stopRefresh.
        mHeaderState = XRefreshViewState.STATE_REFRESHING;
        mLoadComplete = false;
        mOffsetY = mHeaderHeight;
        setHeaderOffset(mHeaderHeight);
        mHeaderCallBack.onStateRefreshing();
        if (mListener != null) {
            mListener.onRefresh(true);
        }
    }

    private void resetHeader() {
        mOffsetY = 0;
        setHeaderOffset(0);
        mHeaderCallBack.hide();
        mHeaderCallBack.onStateNormal();
        mHeaderState = XRefreshViewState.STATE_NORMAL;
    }

    private void setHeaderOffset(int offset) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        // The top margin is offset − height. With height 150: offset 0 gives −150 (hidden above),
        // offset 60 gives −90, and offset 150 gives 0 (fully shown).
        lp.topMargin = offset - mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
    }

    private boolean canPullDown() {
        // canScrollVertically(-1) false means the content is at its top.
        return pullRefreshEnable && mHeaderState == XRefreshViewState.STATE_NORMAL && !mLoadingMore
                && mContentView != null && !mContentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (!recyclerViewPullUp || mContentView == null || mLoadingMore
                || mHeaderState != XRefreshViewState.STATE_NORMAL || mContentView.canScrollVertically(1)) {
            return false;
        }
        if (mLoadComplete && !pullUpWhenLoadCompleted) {
            return false;
        }
        // With loading off, the list can still be lifted if moveFootWhenDisablePullLoadMore is
        // set, but movePullUp and releasePullUp then never load.
        return pullLoadEnable || moveFootWhenDisablePullLoadMore;
    }

    /**
     * Decides once per gesture, after the touch slop, whether this view takes the move.
     */
    private boolean decide(MotionEvent ev) {
        // After the first decision, the same answer holds until the next ACTION_DOWN.
        if (mDecided) {
            return mPullingDown || mPullingUp;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Inside the slop on both axes, nothing is decided and the next move checks again.
        if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
            return false;
        }
        mDecided = true;
        if (moveForHorizontal && Math.abs(dx) > Math.abs(dy)) {
            return false;
        }
        if (dy > 0 && canPullDown()) {
            mPullingDown = true;
            // Measured on the first pull-down if still 0: exact width, and an unspecified height
            // so the header gets its natural height.
            if (mHeaderHeight <= 0) {
                mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mHeaderHeight = mHeaderView.getMeasuredHeight();
            }
            setHeaderOffset(0);
            mHeaderCallBack.show();
            mHeaderCallBack.onStateNormal();
        } else if (dy < 0 && canPullUp()) {
            mPullingUp = true;
        }
        // The move distance starts counting here, so the slop already travelled is not added to
        // the pull.
        mLastY = ev.getY();
        mOffsetY = 0;
        return mPullingDown || mPullingUp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on a move takes the gesture from the children, and the following events
        // arrive in onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDecided = false;
                mPullingDown = false;
                mPullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return decide(ev);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Also handles ACTION_DOWN when no child took it, and returns true so the rest of the
            // gesture arrives here.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDecided = false;
                mPullingDown = false;
                mPullingUp = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!decide(ev)) {
                    return true;
                }
                // The finger distance is damped: a 90 px move gives 90 / 1.8 = 50 px.
                float delta = (ev.getY() - mLastY) / OFFSET_RADIO;
                mLastY = ev.getY();
                if (mPullingDown) {
                    movePullDown(delta);
                } else {
                    // Negated so an upward finger move (negative delta) lifts the content by a
                    // positive amount.
                    movePullUp(-delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullingDown) {
                    releasePullDown();
                } else if (mPullingUp) {
                    releasePullUp();
                }
                mPullingDown = false;
                mPullingUp = false;
                return true;
            default:
                return true;
        }
    }

    private void movePullDown(float delta) {
        // Clamped to [0, 3 × header height]. With height 150, an offset of 420 plus a delta of 60
        // stops at 450.
        float offset = Math.max(0, Math.min(mOffsetY + delta, mHeaderHeight * 3));
        int deltaY = (int) (offset - mOffsetY);
        mOffsetY = offset;
        setHeaderOffset((int) offset);
        // Passes the pulled fraction (75 / 150 = 0.5), the offset and the actual change after
        // clamping; the fraction is 0 while the height is unknown.
        mHeaderCallBack.onHeaderMove(mHeaderHeight > 0 ? offset / mHeaderHeight : 0, (int) offset, deltaY);
        XRefreshViewState state = mHeaderHeight > 0 && offset >= mHeaderHeight
                ? XRefreshViewState.STATE_READY : XRefreshViewState.STATE_NORMAL;
        if (state == XRefreshViewState.STATE_READY) {
            mHeaderCallBack.onStateReady();
        } else {
            mHeaderCallBack.onStateNormal();
        }
    }

    private void releasePullDown() {
        // Same threshold as STATE_READY, so a release refreshes exactly when the header showed
        // ready.
        if (mHeaderHeight > 0 && mOffsetY >= mHeaderHeight) {
            startRefresh();
        } else {
            resetHeader();
        }
    }

    private int getLoadMoreDistance() {
        IFooterCallBack footer = getFooter();
        int height = footer == null ? 0 : footer.getFooterHeight();
        // Falls back to four touch slops when there is no footer or it has no height; a slop of 24
        // gives 96 px.
        return height > 0 ? height : mTouchSlop * 4;
    }

    private void movePullUp(float delta) {
        // Clamped to a third of this view's height: 900 px allows at most 300 px. The content
        // moves up by that amount.
        mOffsetY = Math.max(0, Math.min(mOffsetY + delta, getHeight() / 3f));
        mContentView.setTranslationY(-mOffsetY);
        IFooterCallBack footer = getFooter();
        // Footer feedback only while loading is enabled and not complete.
        if (footer != null && pullLoadEnable && !mLoadComplete) {
            if (mOffsetY >= getLoadMoreDistance()) {
                footer.onReleaseToLoadMore();
            } else {
                footer.onStateReady();
            }
        }
    }

    private void releasePullUp() {
        // The content always slides back, over 200 ms, whether or not a load starts.
        mContentView.animate().translationY(0).setDuration(200).start();
        // Loads only when the lift reached the load-more distance and no load is running or
        // complete.
        if (pullLoadEnable && !mLoadComplete && !mLoadingMore && mOffsetY >= getLoadMoreDistance()) {
            startLoadMore();
        }
        mOffsetY = 0;
    }

    /**
     * Receives the refresh and load-more requests.
     */
    public static abstract class SimpleXRefreshListener {
        /**
         * @param isPullDown true when the user pulled the header
         */
        public abstract void onRefresh(boolean isPullDown);

        /**
         * @param isSilence true when loading without showing the footer
         */
        public abstract void onLoadMore(boolean isSilence);
    }
}
