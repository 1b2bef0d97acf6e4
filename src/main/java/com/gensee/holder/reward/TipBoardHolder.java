/*
 * Shows the room's tip total and a ranked list of tippers. Each show(true) asks the SDK for both.
 * RewardHolder's query callbacks forward the answers to onTipQueryTotalAmount and
 * onTipQueryTopList, which post the view changes. Closing by the close button, the shade, the back
 * key or show(false) makes the danmaku view visible again.
 */
package com.gensee.holder.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.RTLive;
import com.gensee.holder.BaseHolder;
import com.gensee.hongbao.TipInfo;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.util.Arrays;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * The tip board: the room's tip total and the top tippers, fetched each time the board opens. The danmaku
 * view the room hides while the board shows comes back when it closes.
 */
public class TipBoardHolder extends BaseHolder {

    private IDanmakuView danmakuView;
    private TextView tvTotal;
    private View tvEmpty;
    private TipAdapter adapter;

    public TipBoardHolder(View rootView, Object danmakuView) {
        super(rootView, danmakuView);
    }

    @Override
    protected void initComp(Object value) {
        // The value must be an IDanmakuView or this cast throws; null leaves nothing to restore on
        // close.
        danmakuView = (IDanmakuView) value;
        tvTotal = (TextView) findViewById(R.id.tipboard_total_tv);
        tvEmpty = findViewById(R.id.tipboard_empty_tv);
        findViewById(R.id.tipboard_close_iv).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.tipboard_lv);
        adapter = new TipAdapter();
        listView.setAdapter(adapter);
        // The root is the shade around the board, and its clicks close the board through onClick.
        rootView.setOnClickListener(this);
        rootView.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    public void show(boolean isShow) {
        // The base show runs before the queries; the null arguments pass no per-call callback.
        super.show(isShow);
        if (isShow) {
            RTLive.getIns().getRtSdk().tipQueryTotalAmount(null);
            RTLive.getIns().getRtSdk().tipQueryTopList(null);
        } else if (danmakuView != null) {
            // Only closing touches the danmaku view; opening does not hide it here.
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False when the back key closed the board, true when the board was not showing.
     */
    public boolean onBackPressed() {
        if (rootView.getVisibility() == View.VISIBLE) {
            show(false);
            return false;
        }
        return true;
    }

    public void onTipQueryTotalAmount(final int total) {
        // Posted so the text view is changed only on the UI thread, whatever thread delivers the
        // total.
        post(() -> tvTotal.setText(GenseeUtils.getRMBText(total)));
    }

    public void onTipQueryTopList(final TipInfo[] tipInfos) {
        post(() -> {
            // A null or empty array both hand the adapter null and show the empty hint.
            boolean isEmpty = tipInfos == null || tipInfos.length == 0;
            // Arrays.asList wraps the array without copying, so rows keep the order received and
            // the rank is the list position.
            adapter.notifyData(isEmpty ? null : Arrays.asList(tipInfos));
            tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onClick(View v) {
        // The close button and the shade around the board both close it.
        if (v.getId() == R.id.tipboard_close_iv || v == rootView) {
            show(false);
        }
    }

    private class TipAdapter extends AbstractAdapter {

        @Override
        protected View createView(Context context) {
            // Inflated without a parent, so the item root's XML layout params are not applied.
            return LayoutInflater.from(context).inflate(R.layout.tipboard_item, null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new TipViewHolder(view);
        }

        private class TipViewHolder extends AbstractViewHolder {
            private TextView tvRank;
            private TextView tvName;
            private TextView tvAmount;

            TipViewHolder(View view) {
                super(view);
            }

            @Override
            public void initView(View view) {
                tvRank = (TextView) view.findViewById(R.id.tipboard_rank_tv);
                tvName = (TextView) view.findViewById(R.id.tipboard_name_tv);
                tvAmount = (TextView) view.findViewById(R.id.tipboard_amount_tv);
            }

            @Override
            public void initValue(int position) {
                TipInfo tipInfo = (TipInfo) getItem(position);
                // Ranks count from 1, so position 0 shows "1".
                tvRank.setText(String.valueOf(position + 1));
                tvName.setText(GenseeUtils.filterNickName(tipInfo.getUserName()));
                tvAmount.setText(GenseeUtils.getRMBText(tipInfo.getAmount()));
            }
        }
    }
}
