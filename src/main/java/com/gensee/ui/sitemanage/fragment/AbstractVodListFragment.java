/*
 * Builds an on-demand video list screen the same way as the live list: it nests the base refresh
 * container in its own layout and swaps in an adapter with an empty-state row. The base
 * onCreateView must run first because it creates recyclerView and xRefreshView. Data loading,
 * paging and footer handling all come from BaseItemListFragment and BaseLvFragment. Subclasses
 * supply getRemoteData and initItem.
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

import com.gensee.util.GenseeUtils;
import com.gensee.ui.sitemanage.view.refreshview.XRefreshViewFooter;
import com.gensee.webcast.R;

public abstract class AbstractVodListFragment extends BaseItemListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view           = inflater.inflate(R.layout.fragment_vod_list_layout, null);
		rlPb                = (RelativeLayout) view.findViewById(R.id.pb_rl);
		// Called before recyclerView is used below, because the base onCreateView assigns it.
		View lvView         = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout liveFl  = (FrameLayout) view.findViewById(R.id.live_list_fl);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		liveFl.addView(lvView, layoutParams);

		// The base class routes all list updates through this field, so the empty-row behaviour
		// depends on this replacement.
		itemAdapter         = new VodItemAdapter();//item的数据适配器
		linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		itemAdapter.setCustomLoadMoreView(new XRefreshViewFooter(getActivity()));
		recyclerView.setAdapter(itemAdapter);

		return view;
	}

	@Override
	public void onClick(View v) {
	}

	private class VodItemAdapter extends ItemAdapter {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Only viewType -5 gets item_vod_empty_layout; other types use the base item row.
			if (viewType == -5) {//空列表时显示的视图
				View view       = LayoutInflater.from(GenseeUtils.getActivityFromView(parent)).inflate(R.layout.item_vod_empty_layout, parent, false);
				return new EmptyItemViewHolder(view);
			} else {
				return super.onCreateViewHolder(parent, viewType);
			}

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean enabled) {
			// With an empty list nothing is bound, so the empty row shows its layout exactly as
			// inflated, unlike the live list, which sets a text.
			if (itemList.size() > 0) {
				super.onBindViewHolder(holder, position, enabled);
			}

		}
	}

}
