/*
 * Turns a ListView into a list you can pull down to refresh and pull up to load more. onTouchEvent
 * turns each vertical finger move into extra header height at the top or extra footer bottom
 * margin at the bottom. On release it starts a refresh or load if the pull passed its threshold,
 * then resetHeaderHeight or resetFooterHeight starts a Scroller, which computeScroll plays back
 * frame by frame. mScrollBack tells computeScroll which of the two views the running animation
 * resizes. The list registers itself as its own scroll listener to learn the item count, and
 * forwards scroll events to any listener set through setOnScrollListener.
 */
package com.gensee.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.gensee.webcast.R;

/**
 * A ListView with pull-down to refresh (a header, always row 0) and pull-up to load more (a
 * footer). The owner gets onRefresh and onLoadMore through IXListViewListener and ends them with
 * stopRefresh and stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Footer bottom margin, in pixels, that a pull-up must exceed for release to start loading; at
     * exactly 50 the footer stays normal.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger travel is divided by this before it grows the header or footer, so a 90px drag adds
     * 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no drag is being tracked; onTouchEvent sets it from the first event it sees and
     * clears it again on release.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private BaseXListViewHeader mHeaderView;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    /**
     * Visible header height, from the header_height_pull dimension, beyond which release starts a
     * refresh; the header rests at this height while refreshing.
     */
    private int mRefreshHeight;

    private XListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    /**
     * Item count from the last onScroll, header and footer rows included, so the footer row sits
     * at mTotalItemCount - 1.
     */
    private int mTotalItemCount;
    /**
     * SCROLLBACK_HEADER or SCROLLBACK_FOOTER: which view the running Scroller animation resizes in
     * computeScroll.
     */
    private int mScrollBack;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Goes to super so the list itself receives scroll events; the overridden
        // setOnScrollListener only stores an outside listener.
        super.setOnScrollListener(this);
        // Called during construction, before any subclass fields are assigned, so an override must
        // not rely on them.
        mHeaderView = onCreateHeaderView(context);
        mRefreshHeight = context.getResources().getDimensionPixelSize(R.dimen.header_height_pull);
        addHeaderView(mHeaderView);
        mFooterView = new XListViewFooter(context);
        // The footer starts hidden; it is attached only later, in setAdapter.
        setPullLoadEnable(false);
    }

    /** The pull-down header; a list with another look returns its own. */
    protected BaseXListViewHeader onCreateHeaderView(Context context) {
        return new XListViewHeader(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, last, before the adapter is wrapped.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses at once, without animation.
            mHeaderView.setVisiableHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears any unfinished load state so the footer shows its normal hint.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            // A click on the footer starts a load, just as a pull-up does.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            // With mPullRefreshing now false, this animates the header from its resting height
            // down to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void updateHeaderHeight(float delta) {
        // A negative delta, from the finger moving back up, shrinks the header.
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
        // The ready or normal hint changes only while no refresh runs, so an ongoing refresh keeps
        // its progress display while the user drags.
        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeaderView.getVisiableHeight() > mRefreshHeight) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps row 0, the header, at the top while it grows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        int refreshHeight = mRefreshHeight;
        // During a refresh, a header at or below mRefreshHeight stays where it is.
        if (mPullRefreshing && height <= refreshHeight) {
            return;
        }
        int finalHeight = 0;
        // Example: refreshing with mRefreshHeight 120 and height 300 scrolls by -180 and rests at
        // 120; when not refreshing it scrolls by -300 to 0.
        if (mPullRefreshing && height > refreshHeight) {
            finalHeight = refreshHeight;
        }
        // Set before startScroll so computeScroll resizes the header, not the footer.
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // Triggers a redraw, which calls computeScroll and so runs the animation.
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The pull adds to the current margin: margin 40 and a 20px pull give 60, past
        // PULL_LOAD_MORE_DELTA, so the footer shows ready.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            if (height > PULL_LOAD_MORE_DELTA) {
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        // setBottomMargin ignores negative heights, so the margin stays unchanged when the result
        // falls below zero.
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            // Slides the margin from its current value back to 0.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Stops a second load while one runs, since both a footer click and a release can start
        // one.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void startRefresh() {
        // Callers check that no refresh is running before calling this.
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event seen may not be ACTION_DOWN, for example when a parent handled it, so
        // the start point comes from whatever arrives first.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top, the header takes the move if it is already open or the finger pulls
                // down; the header is checked first, so on a list short enough to show both ends
                // it wins.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // Sign flipped so pulling up, a negative deltaY, grows the footer margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Every action besides DOWN and MOVE, including UP and CANCEL, ends the drag.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisiableHeight() > mRefreshHeight) {
                        // Started before resetHeaderHeight, so the header settles at
                        // mRefreshHeight instead of closing.
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        // startLoadMore does nothing if a load already runs; the margin slides
                        // back either way.
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The list still scrolls normally; the pull only adds header or footer space.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each frame applies the current value and asks for another
        // frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for onTouchEvent's check of whether the footer row is the last visible one.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
