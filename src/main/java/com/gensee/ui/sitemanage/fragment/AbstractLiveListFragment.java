/*
 * Builds a live-session list screen by nesting the base class's refresh container inside its own
 * layout and installing an adapter that shows an empty-state row. The base onCreateView creates
 * recyclerView and xRefreshView, so it runs before either is used here. The base classes then
 * drive paging and fill itemList. This adapter only adds the empty-row layout and picks its
 * message from isLiving. Concrete subclasses still supply getRemoteData and initItem.
 */
package com.gensee.ui.sitemanage.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.view.refreshview.XRefreshViewFooter;
import com.gensee.webcast.R;

public abstract class AbstractLiveListFragment extends BaseItemListFragment {
        /**
         * Selects the empty-list message in onBindViewHolder: true shows list_living_empty, and
         * the default false shows list_live_empty.
         */
        protected boolean isLiving;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                View view           = inflater.inflate(R.layout.fragment_live_list_layout, null);
                rlPb                = (RelativeLayout) view.findViewById(R.id.pb_rl);
                // Must run before recyclerView is touched below, because
                // BaseLvFragment.onCreateView is where recyclerView and xRefreshView are looked
                // up.
                View lvView         = super.onCreateView(inflater, container, savedInstanceState);
                FrameLayout liveFl  = (FrameLayout) view.findViewById(R.id.live_list_fl);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // The base layout fills the live_list_fl frame, so the pb_rl progress view and the
                // list share this fragment's outer layout.
                liveFl.addView(lvView, layoutParams);

                // Replaces the base ItemAdapter with the subclass that knows the empty-state row;
                // BaseItemListFragment reads this field for every data update.
                itemAdapter         = new LiveItemAdapter();//item的数据适配器
                linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                // The footer view is what setFooterViewVisibility later adds or removes through
                // addFooterView and removeFooterView.
                itemAdapter.setCustomLoadMoreView(new XRefreshViewFooter(getActivity()));
                recyclerView.setAdapter(itemAdapter);

                return view;
        }

        @Override
        public void onClick(View v) {
        }

        private class LiveItemAdapter extends ItemAdapter {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    
                        // Only viewType -5 gets the empty layout; every other type falls through
                        // to ItemAdapter, which always inflates the normal item row.
                        if (viewType == -5) {//空列表时显示的视图
                                View view       = LayoutInflater.from(GenseeUtils.getActivityFromView(parent)).inflate(R.layout.item_live_empty_layout, parent, false);
                                return new EmptyItemViewHolder(view);
                        } else {
                                return super.onCreateViewHolder(parent, viewType);
                        }
                        
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean enabled) {
                        // With no data, the holder is treated as the empty-state row and only its
                        // text is set; the base bind would call itemList.get(position) on an empty
                        // list and cast to ItemEntity.
                        if (itemList.size() <= 0) {
                                TextView tvEmptyList = (TextView) holder.itemView.findViewById(R.id.tv_emptyList);
                                if (isLiving) {
                                        tvEmptyList.setText(getString(R.string.list_living_empty));
                                } else {
                                        tvEmptyList.setText(getString(R.string.list_live_empty));
                                }
                        } else {
                                super.onBindViewHolder(holder, position, enabled);
                        }
                }
        }

}
