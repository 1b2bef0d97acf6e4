/*
 * Base for list fragments: it sets up an XRefreshView with a RecyclerView and runs the refresh and
 * load-more state. bPullRefresh and bLoadingMore make the two requests exclusive, currentPage
 * tracks the page being fetched, and subclasses fetch through getRemoteData; their result handling
 * clears the flags. The first refresh starts in onActivityCreated, once the views exist.
 * onCreateView casts the host activity to LiveListActivity to follow its AppBarLayout offset,
 * which enables pull-to-refresh only when the bar is fully expanded.
 */
package com.gensee.ui.sitemanage.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.ui.sitemanage.activity.LiveListActivity;
import com.gensee.ui.sitemanage.view.refreshview.XRefreshView;
import com.gensee.ui.sitemanage.view.xlistview.LiveXListView;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseLvFragment extends BaseFragmentHolder implements AppBarLayout.OnOffsetChangedListener {


        protected LiveXListView lv;
        /**
         * 1-based; reset to 1 by onRefresh, raised by the item adapter before a load-more, and
         * lowered again on failure.
         */
        protected int currentPage = 1; //当前是第几页
        /**
         * Set while a pull refresh is running; onRefresh and onLoadMore both return early while it
         * is true, and only the result handler clears it.
         */
        protected boolean bPullRefresh = false;
        /**
         * Set while a load-more is running, with the same early returns; also tells the result
         * handler to roll back currentPage on failure.
         */
        protected boolean bLoadingMore = false;
        /**
         * Replaced by the concrete class's simple name in onCreate, so log lines show the
         * subclass.
         */
        protected String TAG = "BaseLvFragment";
        protected XRefreshView xRefreshView;
        protected RecyclerView recyclerView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


                View view = inflater.inflate(R.layout.fragment_base_lv_layout, null);
                //XRefreshView
                xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
                xRefreshView.setPinnedTime(100);
                xRefreshView.setMoveForHorizontal(true);
                xRefreshView.setPullLoadEnable(true);
                // Auto load-more is on, while pull-up and release-to-load are off, so load-more is
                // started by the listener's onLoadMore and by the adapter's bind-time trigger.
                xRefreshView.setAutoLoadMore(true);
                xRefreshView.enableReleaseToLoadMore(false);
                xRefreshView.setMoveFootWhenDisablePullLoadMore(false);
                xRefreshView.enableRecyclerViewPullUp(false);
                xRefreshView.enablePullUpWhenLoadCompleted(false);
                xRefreshView.setHideFooterWhenComplete(false);
                // Both gestures go through this fragment's guarded onRefresh and onLoadMore, so a
                // gesture during an active request is ignored.
                xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
                        @Override
                        public void onRefresh(boolean isPullDown) {
                                GenseeLog.i(TAG, "xRefreshView onRefresh ...");
                                BaseLvFragment.this.onRefresh();
                        }

                        @Override
                        public void onLoadMore(boolean isSilence) {
                                GenseeLog.i(TAG, "xRefreshView onLoadMore ...");
                                BaseLvFragment.this.onLoadMore();
                        }
                });

                //recyclerview
                recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

                ((LiveListActivity) getActivity()).getAppBarLayout().addOnOffsetChangedListener(this);

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // The footer is recomputed only when scrolling settles, not on
                                // every scroll step.
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                        setFooterViewVisibility();
                                }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                        }
                });

                return view;
        }


        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset callback can come before onCreateView has found xRefreshView.
                if (xRefreshView == null){
                        return;
                }

                // An offset of 0 means the app bar is fully expanded; any collapse disables
                // pull-to-refresh so the drag scrolls the bar instead.
                if (0 == i) {
                        xRefreshView.setPullRefreshEnable(true);
                } else {
                        xRefreshView.setPullRefreshEnable(false);
                }
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TAG = getClass().getSimpleName();
        }

        /**
         * 添加完Fragment的情况
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);

                // isFirstFresh makes the first successful result remove the footer; the refresh
                // starts here because onCreateView has already created xRefreshView.
                isFirstFresh = true;
                onRefresh();
        }

        protected void onLvReLoad() {
                // The onRefreshTime hook is empty here, so this does nothing unless a subclass
                // overrides it.
                onRefreshTime();
        }

        protected void onRefreshTime() {

        }

        protected boolean isFirstFresh;

        public void onRefresh() {

                // A refresh while either request is running is ignored, so no flags or pages
                // change.
                if (bPullRefresh) {
                        return;
                }
                if (bLoadingMore) {
                        return;
                }
                GenseeLog.d(TAG, "onRefresh start");
                bPullRefresh = true;
                // Resets to page 1 before fetching; the result handler clears the list when this
                // refresh's data arrives.
                currentPage = 1;
                getRemoteData();
        }

        public void onLoadMore() {

                if (bPullRefresh) {
                        return;
                }
                if (bLoadingMore) {
                        return;
                }
                GenseeLog.d(TAG, "onLoadMore start");
                // The page number was already raised by the caller; onLoadMore itself does not
                // change currentPage.
                getRemoteData();
                bLoadingMore = true;
        }

        public static String getStringDate() {
                Date currentTime = new Date();
                // A new formatter on each call, in the device's time zone, with English locale for
                // the digits and separators.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String dateString = formatter.format(currentTime);
                return dateString;
        }

        protected abstract void getRemoteData();
        public abstract void setFooterViewVisibility();
        public abstract void showFooterView(boolean isShowFooter);
        protected abstract void clearSiteData();


        @Override
        public void onClick(View v) {

        }


}
