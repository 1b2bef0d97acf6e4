/*
 * Shows a ranked list of medal recipients in a RecyclerView and tracks whether the panel is open.
 * getMedalListInfos opens the panel and asks the listener for the list. Full results arrive
 * through onPraiseRecvList, which sorts them on an io thread and hands the sorted list to the
 * adapter on the main thread. Single-user updates from onPraiseNotify are merged into a copy of
 * the current rows and go through the same sort. The adapter keeps at most MAX_USERS rows and
 * marks the top three with badge shapes, and a skin switch recolors the root and title and rebinds
 * every row.
 */
package com.gensee.holder.medalpraise.medal;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.holder.BaseHolder;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.util.GenseeUtils;
import com.gensee.util.ResManager;
import com.gensee.webcast.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 奖章列表holder
 */
public class MedalListHolder extends BaseHolder {
    /**
     * 奖章中间标题
     */
    private TextView tvMedalTitle;
    /**
     * 关闭
     */
    private ImageView ivMedalListClose;
    /**
     * recycleview
     */
    private RecyclerView recyclerView;
    /**
     * adapter
     */
    private MedalListAdapter medalListAdapter;
    /**
     * Holds the latest sort subscription; each call to onPraiseRecvList overwrites it.
     */
    private Disposable disposable;
    private OnRtMedalSendListener onRtMedalSendListener;
    /**
     * Upper bound on the rows kept by the full-list notifyData.
     */
    public static final int MAX_USERS = 50;
    /**
     * Remembered open state, set by getMedalListInfos and the close button, so that
     * restoreMedalListHolderStatus can apply it again.
     */
    private boolean isMedalListShow;

    public boolean isMedalListShow() {
        return isMedalListShow;
    }

    public void setMedalListShow(boolean medalListShow) {
        isMedalListShow = medalListShow;
    }

    public boolean isMedalEnable() {
        // Reads the listener directly, so setOnRtMedalSendListener must run before this is called.
        return onRtMedalSendListener.onRtGetMedalEnable();
    }

    public void setOnRtMedalSendListener(OnRtMedalSendListener onRtMedalSendListener) {
        this.onRtMedalSendListener = onRtMedalSendListener;
    }

    public MedalListHolder(View rootView, Object param) {
        super(rootView, param);
    }

    @Override
    protected void initComp(Object param) {
        tvMedalTitle = (TextView)findViewById(R.id.medal_list_title_tv);
        ivMedalListClose = (ImageView)findViewById(R.id.medal_list_close_iv);
        // The holder itself is the click listener; onClick reacts only to this close icon's id.
        ivMedalListClose.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.medal_recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        medalListAdapter = new MedalListAdapter();
        recyclerView.setAdapter(medalListAdapter);
    }

    @Override
    public void onSwitchSkin() {
        super.onSwitchSkin();
        ResManager.setBackgroundColorResource(rootView,"mid_tab_bg_nor");
        ResManager.setTextColor(tvMedalTitle,"tv_medal_list_title_color");
        // Rebinding every row applies again the ResManager colors set in initValue.
        medalListAdapter.notifyDataSetChanged();
    }

    /**
     * 获取奖章列表信息
     */
    public void getMedalListInfos() {
        // The flag is set before showing so that a later restore keeps the panel open; the list
        // request is skipped when no listener is set.
        isMedalListShow = true;
        show(true);
        if (onRtMedalSendListener != null)
            onRtMedalSendListener.onRtGetMedalList();
    }

    /**
     * 恢复holder的显示状态
     */
    public void restoreMedalListHolderStatus() {
        // Applies again the last open or closed state recorded by getMedalListInfos or the close
        // button.
        show(isMedalListShow);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.medal_list_close_iv) {
            isMedalListShow = false;
            show(false);
        }
    }

    @Override
    protected void initData(Object param) {

    }

    /**
     * 奖章列表适配器
     */
    private class MedalListAdapter extends RecyclerView.Adapter<MedalListAdapter.MedalListViewHolder> {

        /**
         * Rows currently bound; notifyData(List) replaces the whole content, and the single-user
         * path never edits this list itself.
         */
        private List<PraiseInfo> praiseInfos;

        public MedalListAdapter() {
            praiseInfos = new ArrayList<>();
        }

        /**
         * 动态添加用户
         * @param info 用户
         */
        public void notifyData(PraiseUserInfo info) {
            // The list is copied, but its PraiseInfo entries are the same objects, so a matched
            // entry's new total shows in the bound row at once; the row order only changes when
            // the sorted result comes back.
            List<PraiseInfo> praiseInfos = new ArrayList<PraiseInfo>(this.praiseInfos);
            boolean isExist = false;
            for (PraiseInfo praiseInfo:praiseInfos) {
                // Users are matched by id; an unknown user is appended with its received count as
                // its total.
                if (info.getUserId() == praiseInfo.getUserId()) {
                    isExist = true;
                    praiseInfo.setTotal(info.getRecv());
                    break;
                }
            }
            if (isExist == false) {
                praiseInfos.add(new PraiseInfo(info.getUserId(), info.getUserName(), info.getRecv()));
            }
            // Sends the merged rows through the holder's sort, which ends in notifyData(List).
            onPraiseRecvList(praiseInfos.toArray(new PraiseInfo[0]));
        }

        /**
         * 更新全量
         * @param list 人员列表
         */
        public void notifyData(List<PraiseInfo> list) {
            // Trims the given list in place from the tail. For example, with 53 entries i runs 52,
            // 51, 50, leaving indices 0 to 49, which is 50 rows. Lists of 50 or fewer are left
            // untouched.
            int size = list.size();
            // 列表最多显示50人，这里去掉第51名开始的用户
            if (size > MAX_USERS) {
                for (int i = size-1; i > MAX_USERS-1; i--) {
                    list.remove(i);
                }
            }

            praiseInfos.clear();
            praiseInfos.addAll(list);
            // Full refresh, because any position may have moved.
            notifyDataSetChanged();
        }

        @Override
        public MedalListViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewtype) {
            View loaderViewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.medal_list_item_layout,parent,false);
            return new MedalListViewHolder(loaderViewHolder);
        }

        @Override
        public void onBindViewHolder(MedalListViewHolder holder, int position) {
            // The position indexes praiseInfos directly, so rows follow the sorted order.
            holder.initValue(position);
        }

        @Override
        public int getItemCount() {
            return praiseInfos.size();
        }

        /**
         * 奖章列表viewholder
         */
        protected class MedalListViewHolder extends RecyclerView.ViewHolder {

            private TextView tvLeftCount;
            private TextView tvLeftBg;
            private TextView tvName;
            private TextView tvMedalCount;
            private ImageView ivDivider;
            public MedalListViewHolder(View itemView) {
                super(itemView);
                tvLeftCount = (TextView) itemView.findViewById(R.id.left_count_tv);
                tvLeftBg = (TextView) itemView.findViewById(R.id.left_bg_tv);
                tvName = (TextView) itemView.findViewById(R.id.medal_name_tv);
                tvMedalCount = (TextView) itemView.findViewById(R.id.medal_count_tv);
                ivDivider = (ImageView) itemView.findViewById(R.id.ivDivider);
            }

            public void initValue(int position) {
                PraiseInfo praiseInfo = praiseInfos.get(position);
                // Both visibilities are reset on every bind because recycled views keep their last
                // state; each branch below sets them again.
                tvLeftCount.setVisibility(View.VISIBLE);
                tvLeftBg.setVisibility(View.GONE);
                // Ranks are 1-based, so position 4 shows "5".
                String leftStr = (position+1)+"";
                // The first three positions show the rank on a drawable badge in tvLeftBg and hide
                // tvLeftCount.
                if (position == 0) { // 状元
                    tvLeftCount.setVisibility(View.GONE);
                    tvLeftBg.setVisibility(View.VISIBLE);
                    tvLeftBg.setBackgroundResource(R.drawable.shape_medal_first);
                    tvLeftBg.setText(leftStr);
                } else if (position == 1) { // 榜眼
                    tvLeftCount.setVisibility(View.GONE);
                    tvLeftBg.setVisibility(View.VISIBLE);
                    tvLeftBg.setBackgroundResource(R.drawable.shape_medal_second);
                    tvLeftBg.setText(leftStr);
                } else if (position == 2) { // 探花
                    tvLeftCount.setVisibility(View.GONE);
                    tvLeftBg.setVisibility(View.VISIBLE);
                    tvLeftBg.setBackgroundResource(R.drawable.shape_medal_three);
                    tvLeftBg.setText(leftStr);
                } else {
                    tvLeftCount.setVisibility(View.VISIBLE);
                    tvLeftBg.setVisibility(View.GONE);
                    tvLeftCount.setText(leftStr);
                    ResManager.setTextColor(tvLeftCount,"tv_medal_list_count_color");
                }

                tvName.setText(praiseInfo.getUserName());
                tvMedalCount.setText(praiseInfo.getTotal()+"");

                ResManager.setBackgroundColorResource(ivDivider,"tv_recycle_itemdivider_color");
                ResManager.setTextColor(tvName,"tv_medal_list_name_color");
                ResManager.setTextColor(tvMedalCount,"tv_medal_list_name_color");
            }
        }
    }

    /**
     * 奖章降序排序
     */
    private class MedalListSortCompare implements Comparator<PraiseInfo> {
        @Override
        public int compare(PraiseInfo o1, PraiseInfo o2) {
            // Orders by total in descending order, then by user name through
            // GenseeUtils.compareStr. For example, totals 5 and 3 give -1, which puts the 5 first.
            if (o1.getTotal() != o2.getTotal())
                return o1.getTotal()<o2.getTotal()?1:-1;
            else
                return GenseeUtils.compareStr(o1.getUserName(),o2.getUserName());
        }
    }

    /**
     * 返回奖章排序列表
     * @param infos 数组
     */
    public void onPraiseRecvList(PraiseInfo[] infos) {
        // The one-element array lets the lambda reach its own subscription's Disposable, which is
        // assigned after subscribe returns.
        final Disposable[] current = new Disposable[1];
        // Sorting runs on the io scheduler, and the result is delivered on the main thread because
        // it touches the adapter.
        current[0] = disposable = Observable.fromArray(infos)
                .toSortedList(new MedalListSortCompare())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    medalListAdapter.notifyData(list);
                    // After the single sorted list is applied, the subscription disposes itself if
                    // it is still active.
                    if (current[0] != null && !current[0].isDisposed()) {
                        current[0].dispose();
                    }
                });
    }

    /**
     * 直播间其他人的奖章数更新
     * @param userInfo 当前操作人员的信息
     */
    public void onPraiseNotify(PraiseUserInfo userInfo) {
        // Merges one user's new received total and sorts again; see notifyData(PraiseUserInfo).
        medalListAdapter.notifyData(userInfo);
    }
}
