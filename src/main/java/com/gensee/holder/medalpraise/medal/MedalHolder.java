/*
 * Shows the medal ranking strip, opens the ranking list from it, and keeps the rostrum user's
 * medal count in a shared count holder. initComp casts its param to MedalImpl, registers this
 * holder as its listener, and subscribes on the main thread to medal-enable and rostrum events
 * from the RxBus. MedalImpl's callbacks flow on into the list holder and the count holder. Whether
 * the strip shows depends on the send listener and the tab listener. setOnRtMedalSendListener
 * passes the listener to medalListHolder, so it needs initComp to have created that holder first.
 */
package com.gensee.holder.medalpraise.medal;

import android.view.View;
import android.widget.TextView;

import com.gensee.holder.BaseHolder;
import com.gensee.holder.medalpraise.MedalPraiseCountHolder;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.util.ResManager;
import com.gensee.webcast.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The medal ranking strip over the chat, the ranking list it opens, and the rostrum
 * user's medal count.
 */
public class MedalHolder extends BaseHolder implements OnMedalInfoListener {

    private MedalImpl medalImpl;
    private MedalListHolder medalListHolder;
    private View rlMedalSort;
    private TextView tvMedalSort;
    private OnRtMedalSendListener onRtMedalSendListener;
    private OnCheckSelectDocTabListener onCheckSelectDocTabListener;
    private MedalPraiseCountHolder countHolder;
    /**
     * The last request of showRlMedalSort, kept so an enable change can apply it again.
     */
    private boolean isMedalSortWanted;

    /**
     * The object is handed to BaseHolder; initComp casts its param to MedalImpl, so anything else
     * fails there with a ClassCastException.
     */
    public MedalHolder(View rootView, Object medalImpl) {
        super(rootView, medalImpl);
    }

    public void setOnRtMedalSendListener(OnRtMedalSendListener onRtMedalSendListener) {
        this.onRtMedalSendListener = onRtMedalSendListener;
        medalListHolder.setOnRtMedalSendListener(onRtMedalSendListener);
    }

    public void setOnCheckSelectDocOrUserTabListener(OnCheckSelectDocTabListener onCheckSelectDocTabListener) {
        this.onCheckSelectDocTabListener = onCheckSelectDocTabListener;
    }

    public void setCountHolder(MedalPraiseCountHolder countHolder) {
        this.countHolder = countHolder;
    }

    @Override
    protected void initComp(Object param) {
        medalImpl = (MedalImpl) param;
        medalImpl.setOnMedalInfoListener(this);
        medalListHolder = new MedalListHolder(findViewById(R.id.medal_list_rl), null);
        medalListHolder.show(false);
        rlMedalSort = findViewById(R.id.rl_medal_sort);
        rlMedalSort.setOnClickListener(this);
        rlMedalSort.setVisibility(View.GONE);
        tvMedalSort = (TextView) findViewById(R.id.medal_sort_tv);

        // Reapplies the last requested state, so an enable change shows or hides the strip without
        // the caller asking again.
        Disposable enableDisposable = RxBus.getInstance().toObserverable(RxEvent.OnMedalEnable.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> showRlMedalSort(isMedalSortWanted));
        RxDisposableManager.getIns().addDisposable(enableDisposable);
        // Each rostrum change shows the cached count at once and then asks for fresh medal info.
        Disposable rostrumDisposable = RxBus.getInstance().toObserverable(RxEvent.OnRostrumEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> requestRostrumMedal());
        RxDisposableManager.getIns().addDisposable(rostrumDisposable);
    }

    @Override
    protected void initData(Object param) {

    }

    /**
     * With no send listener this is false, so the strip stays hidden and rostrum requests stop
     * early.
     */
    private boolean isMedalEnable() {
        return onRtMedalSendListener != null && onRtMedalSendListener.onRtGetMedalEnable()
                && onRtMedalSendListener.isSiteTraining();
    }

    private void requestRostrumMedal() {
        if (!isMedalEnable()) {
            return;
        }
        long rostrumId = onRtMedalSendListener.onRTGetRostrumId();
        // A rostrum id of zero or below means nobody is on the rostrum, so nothing is shown or
        // requested.
        if (rostrumId <= 0) {
            return;
        }
        // The first ask registers the user in MedalImpl, so later praise info for this id updates
        // that entry and comes back through onNotifyMedalCount.
        MedalCount medalCount = medalImpl.getMedalCountByUserId(rostrumId);
        if (countHolder != null) {
            // A placeholder from MedalImpl has id -1, so a zero count under the rostrum id is
            // shown instead; for example, a first visit by rostrum user 88 shows MedalCount("", 0,
            // 88).
            countHolder.showMedalCount(medalCount.getUserid() > 0 ? medalCount : new MedalCount("", 0, rostrumId));
        }
        onRtMedalSendListener.onRTGetMedalInfo(rostrumId);
    }

    /**
     * The strip shows only with medals on, and not while the doc or the user tab is selected.
     */
    public void showRlMedalSort(boolean isShow) {
        isMedalSortWanted = isShow;
        // With no tab listener set, the tab check always passes.
        boolean isTabOk = onCheckSelectDocTabListener == null || !onCheckSelectDocTabListener.isSelectDocOrUserTab();
        rlMedalSort.setVisibility(isShow && isMedalEnable() && isTabOk ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding keeps the list's open state, so restoreMedalListHolderStatus can bring it back.
     */
    public void showMedalListHolder(boolean isShow) {
        if (isShow) {
            medalListHolder.getMedalListInfos();
        } else {
            medalListHolder.show(false);
        }
    }

    public void restoreMedalListHolderStatus() {
        medalListHolder.restoreMedalListHolderStatus();
    }

    @Override
    public void onSwitchSkin() {
        super.onSwitchSkin();
        ResManager.setTextColor(tvMedalSort, "tv_medal_list_title_color");
        medalListHolder.onSwitchSkin();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_medal_sort) {
            showMedalListHolder(true);
        }
    }

    @Override
    public String getSelfResourceMe() {
        return getString(R.string.chat_me);
    }

    @Override
    public UserInfo onGetSelf() {
        // Returns null when no send listener is set; MedalImpl then keeps the receiver's own name
        // rather than the "me" text.
        return onRtMedalSendListener == null ? null : onRtMedalSendListener.getSelf();
    }

    @Override
    public void onPraiseNotify(PraiseUserInfo userInfo) {
        // Posted to the view's queue, while the other two MedalImpl callbacks below call their
        // holders directly.
        post(() -> medalListHolder.onPraiseNotify(userInfo));
    }

    @Override
    public void onNotifyMedalCount(MedalCount receiver) {
        // Without a count holder the update is dropped; the MedalCount object itself stays updated
        // in MedalImpl's map.
        if (countHolder != null) {
            countHolder.showMedalCount(receiver);
        }
    }

    @Override
    public void onPraiseRecvList(PraiseInfo[] praiseInfos) {
        medalListHolder.onPraiseRecvList(praiseInfos);
    }
}
