/*
 * Paged list fragment that merges fetched pages into a local list and shows them in a
 * RecyclerView. Fetch results arrive as messages: 201 carries a List of items and 200 signals
 * failure. On success, onMessage clears the pull-refresh or load-more state, appends the page to
 * the fragment's itemList and pushes a copy into the adapter. While binding, the adapter starts
 * the next page when it reaches the row 20 before the end, and it opens the expansion panel of the
 * item whose id equals sMark. The footer loading view is shown only when there are more items than
 * visible rows.
 */
package com.gensee.ui.sitemanage.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.SiteLoginManager;
import com.gensee.ui.sitemanage.entity.ItemEntity;
import com.gensee.ui.sitemanage.view.refreshview.recyclerview.BaseRecyclerAdapter;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemListFragment extends BaseLvFragment {

        /**
         * Created in the subclass's onCreateView; notifyData, clearSiteData, onResume and
         * onMessage all assume it is set.
         */
        protected ItemAdapter itemAdapter;//item的数据适配器
        protected LinearLayoutManager linearLayoutManager;
        /**
         * Accumulates every page loaded since the last pull refresh; created in onCreate and
         * cleared when a refresh result arrives, while the adapter holds only a copy.
         */
        protected List<Object> itemList;//görüntüleme itemini diziye ekliyoruz
        /**
         * Compared with currentPage: equality marks loading complete, and binding stops requesting
         * pages once currentPage passes it.
         */
        protected int totalpage = 0; // toplam sayfa sayısını saklıyoruz
        protected RelativeLayout rlPb;
        private AbstractViewHolder lastViewHolder;
        /**
         * Id of the single item whose expansion panel is open; onBindViewHolder compares each
         * ItemEntity id with it.
         */
        protected String sMark;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // Created here, before onCreateView and onActivityCreated start the first refresh,
                // so the first 201 message has a list to add to.
                itemList = new ArrayList<>();
        }

        /**
         * 刷新列表
         */
        public void notifyData() {
                itemAdapter.notifyData();
        }

        @Override
        protected void clearSiteData() {
                // Pushes the now-empty list so the adapter copy is emptied and notified too.
                itemList.clear();
                itemAdapter.setItemList(itemList);
        }

        @Override
        public void onResume() {
                // Re-pushes the fragment's list on each resume so the adapter copy matches what
                // was accumulated while paused.
                itemAdapter.setItemList(itemList);
                super.onResume();
        }

        @Override
		protected void onMessage(int what, Object msg, Bundle bundle) {
                // The super call passes the message to the HandlerFragmentHolder before the paging
                // logic.
                super.onMessage(what, msg, bundle);
                switch (what) {
                        case 201:

                                // A pull refresh clears the old items before the new page is
                                // added, so the first page replaces the list instead of being
                                // appended.
                                if (bPullRefresh) {
                                        bPullRefresh = false;
                                        itemList.clear();
                                        xRefreshView.stopRefresh();
                                        GenseeLog.d(TAG, "onRefresh end");
                                }

                                if (bLoadingMore) {
                                        GenseeLog.d(TAG, "onLoadMore end");
                                        bLoadingMore = false;
                                        // Example: with totalpage 3, a page loaded with
                                        // currentPage 3 marks loading complete, while page 2 just
                                        // stops the load-more spinner.
                                        if (currentPage == totalpage) {
                                                xRefreshView.setLoadComplete(true);
                                        } else {
                                                xRefreshView.stopLoadMore(false);
                                        }
                                }

                                // Unchecked cast of the message object; a null list skips the add
                                // and footer updates, though the spinners were already stopped
                                // above.
                                List<Object> listTmp = (List<Object>) msg;
                                if (listTmp != null) {
                                        // A page of 20 or more items is taken as possibly not the
                                        // last, so pull-to-load stays on; a shorter page, say 12
                                        // items, turns it off.
                                        if (listTmp.size() >= 20) {
                                                xRefreshView.setPullLoadEnable(true);
                                        } else {
                                                xRefreshView.setPullLoadEnable(false);
                                        }
                                        addNewItem(listTmp);
                                        itemAdapter.setItemList(itemList);
                                        //是否要显示加载中拉栏

                                        if (isFirstFresh) {
                                                itemAdapter.removeFooterView();
                                                isFirstFresh = false;
                                        } else {
                                                setFooterViewVisibility();
                                        }
                                }
                                break;
                        // Failure: both spinners and both flags are reset so a new refresh or load
                        // can start.
                        case 200:
                                if (bLoadingMore) {
                                        // currentPage was incremented in onBindViewHolder before
                                        // the load-more request, so a failed page is stepped back
                                        // and will be requested again.
                                        currentPage--;
                                }
                                xRefreshView.stopRefresh();
                                xRefreshView.stopLoadMore();
                                bPullRefresh = false;
                                bLoadingMore = false;
                                GenseeLog.d(TAG, "onLoadMore or onRefresh end failure");
                                break;
                        default:
                                break;
                }
        }

        @Override
        public void setFooterViewVisibility() {

                // The last visible position comes first: the range of rows on screen is compared
                // with the item count to decide the footer.
                int lastVisiblePosition     = linearLayoutManager.findLastVisibleItemPosition();
                int firstVisiblePosition    = linearLayoutManager.findFirstVisibleItemPosition();

                GenseeLog.i(TAG, "qqqq lastVisiblePosition:" + lastVisiblePosition + ",firstVisiblePosition:" + firstVisiblePosition + ",itemList.size():" + itemList.size());
                if (lastVisiblePosition == 0 && firstVisiblePosition == 0) {
                        //列表没有内容时不处理footerView
                        return;
                }

                // Example: rows 3 to 9 visible gives showItemCount 7; with 25 items the footer is
                // added, and with 7 it is removed.
                int showItemCount = lastVisiblePosition - firstVisiblePosition + 1;
                if (itemList.size() > showItemCount) {
                        showFooterView(true);
                } else {
                        showFooterView(false);
                }
        }

        @Override
        public void showFooterView(boolean isShowFooter) {
                if (isShowFooter) {
                        itemAdapter.addFooterView();
                } else {
                        itemAdapter.removeFooterView();
                }
        }

        /**
         * Leading items of the new page that are already in itemList (by equals) are skipped. Once
         * the first item not yet present is found, it and every later item of the page are
         * appended without further checks. Example: list [A,B] and page [B,C,A] gives [A,B,C,A].
         */
        private void addNewItem(List<Object> newItem) {
                boolean isStart = false;
                for (int i = 0; i < newItem.size(); i++) {
                        Object itemEntity = newItem.get(i);

                        if (!isStart && !itemList.contains(itemEntity)) {
                                itemList.add(itemEntity);
                                isStart = true;
                        } else if (isStart) {
                                itemList.add(itemEntity);
                        }
                }
        }

        protected void setMark(String sId) {
                sMark = sId;
        }


        /**
         * Fills one row from its item; called from ItemViewHolder.initValue with an item from the
         * adapter's copy, before the expansion state is applied.
         */
        protected abstract void initItem(int position, Object item, ItemAdapter.ItemViewHolder holder);

        /**
         * Keeps its own itemList, which shadows the fragment field, so unqualified itemList inside
         * this adapter means the copy set by setItemList.
         */
        public class ItemAdapter extends BaseRecyclerAdapter {
                protected List<Object> itemList = new ArrayList<>();//item菜单的数据数组

                @Override
                public RecyclerView.ViewHolder getViewHolder(View view) {
                        return new ItemViewHolder(view);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean mIsItem) {

                        // Every item row uses item_live_list_layout, whatever the viewType,
                        // inflated without a parent.
                        View view       = LayoutInflater.from(GenseeUtils.getActivityFromView(parent)).inflate(R.layout.item_live_list_layout, null);
                        return new ItemViewHolder(view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, boolean enabled) {

                        if (holder != null) {
                                final ItemViewHolder mHolder = (ItemViewHolder) holder;
                                // initItem runs first, so the expansion visibility and arrow set
                                // below override whatever it set on those two views.
                                mHolder.initValue(position);
                                // Every item must be an ItemEntity with a non-null id, because
                                // getId().equals is called directly.
                                ItemEntity item = (ItemEntity) itemList.get(position);

                                if(item.getId().equals(sMark)) {
                                        mHolder.rlExpansion.setVisibility(View.VISIBLE);
                                        mHolder.ibShowExpansion.setBackgroundResource(R.drawable.ic_item_up);
                                        // When the marked item is also the SiteLoginManager
                                        // selection, that selection is cleared once the item is
                                        // shown expanded.
                                        if((ItemEntity) SiteLoginManager.getInstance().selectedItemEntity != null) {
                                                if(sMark.equals(((ItemEntity) SiteLoginManager.getInstance().selectedItemEntity).getId())) {
                                                        SiteLoginManager.getInstance().selectedItemEntity = null;
                                                }
                                        }

                                }else {
                                        mHolder.rlExpansion.setVisibility(View.GONE);
                                        mHolder.ibShowExpansion.setBackgroundResource(R.drawable.ic_item_dowm);
                                }

                        }

                        int localPosition = position;
                            // Example: with 40 items, binding position 20 raises currentPage, say
                            // from 2 to 3, and calls onLoadMore unless 3 exceeds totalpage;
                            // onLoadMore sets bLoadingMore, so this row does not trigger again
                            // until that load ends. With exactly 20 items, position 0 triggers.
                            if (localPosition == (itemList.size() - 20) && !bLoadingMore) {

                                currentPage++;
                                // Past the last page the increment is kept and no request is made.
                                if (currentPage > totalpage) {
                                        return;
                                }
                                onLoadMore();
                            }

                }

                @Override
                public int getAdapterItemCount() {
                        return itemList.size() == 0 ? -1 : itemList.size();//如果没有数据返回-1
                }

                public Object getItem(int position) {
                        return itemList.get(position);
                }

                /**
                 * Clears then copies, so later changes to the fragment list stay invisible until
                 * pushed again; the adapter always notifies a full data change.
                 */
                public void setItemList(List<Object> itemList) {
                        this.itemList.clear();
                        this.itemList.addAll(itemList);
                        notifyDataSetChanged();
                }

                public void notifyData() {
                        notifyDataSetChanged();
                }

                public class ItemViewHolder extends RecyclerView.ViewHolder {
                public RelativeLayout lyItem;
                public ImageView ivLiveBg;
                public TextView tvLiveSubject;
                public View btnLiving;
                public TextView tvExpansionEdit;
                public TextView tvExpansionshare;
                public ImageView ibShowExpansion;
                public RelativeLayout rlExpansion;
                public TextView tv_time;
                public RelativeLayout rlShowExpansionContainer;

                public ItemViewHolder(View itemView) {
                        super(itemView);
                        lyItem          = (RelativeLayout) itemView.findViewById(R.id.list_item_ly);
                        ivLiveBg        = (ImageView) itemView.findViewById(R.id.list_lv_live_iv);
                        tvLiveSubject   = (TextView) itemView.findViewById(R.id.tv_subjectTitle);
                        btnLiving       = itemView.findViewById(R.id.btnLiving);

                        tvExpansionEdit         = (TextView) itemView.findViewById(R.id.tv_expansionEdit);
                        tvExpansionshare        = (TextView) itemView.findViewById(R.id.tv_expansionShare);
                        ibShowExpansion         = (ImageView) itemView.findViewById(R.id.ib_showExpansion);
                        rlExpansion             = (RelativeLayout) itemView.findViewById(R.id.rl_expansion);
                        tv_time                 = (TextView) itemView.findViewById(R.id.tv_time);
                        rlShowExpansionContainer= (RelativeLayout) itemView.findViewById(R.id.rl_showExpansionContainer);



                }

                public void initValue(int position) {

                                // Hands the fragment's initItem the adapter's item for this
                                // position together with this holder.
                                BaseItemListFragment.this.initItem(position, getItem(position), this);

                }
            }

                /**
                 * 固定用于显示空数据时的背景
                 */
                public class EmptyItemViewHolder extends RecyclerView.ViewHolder {
                        public EmptyItemViewHolder(View itemView) {
                                super(itemView);
                        }
                }
        }

}
