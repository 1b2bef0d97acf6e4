/*
 * Drives the praise button for the user on the rostrum, the praise effect layer and the rostrum
 * user's praise count. initComp casts its param to PraiseImpl, wires the button, adds the effect
 * layer hidden over the root, and subscribes to rostrum events on the main thread. Each rostrum
 * event sets the button's visibility, shows the cached count and asks for fresh info. A click
 * checks the site switch and the remaining praise before sending to the rostrum user. The
 * OnPraiseInfoListener callbacks update the button state and the count holder, and they build the
 * text of praise notices.
 */
package com.gensee.holder.medalpraise.praise;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.holder.BaseHolder;
import com.gensee.holder.medalpraise.MedalPraiseCountHolder;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.util.GenseeToast;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * The praise button for the user on the rostrum, its effect, and the rostrum user's
 * praise count.
 */
public class PraiseSendHolder extends BaseHolder implements OnPraiseInfoListener {

    private PraiseImpl praiseImpl;
    private OnRtPraiseSendListener onRtPraiseSendListener;
    private MedalPraiseCountHolder countHolder;
    private View ivPraiseSend;

    /**
     * initComp casts its param to PraiseImpl, so the object handed in here must be one.
     */
    public PraiseSendHolder(View rootView, Object praiseImpl) {
        super(rootView, praiseImpl);
    }

    public void setOnRtPraiseSendListener(OnRtPraiseSendListener onRtPraiseSendListener) {
        this.onRtPraiseSendListener = onRtPraiseSendListener;
    }

    public void setCountHolder(MedalPraiseCountHolder countHolder) {
        this.countHolder = countHolder;
    }

    @Override
    protected void initComp(Object param) {
        praiseImpl = (PraiseImpl) param;
        ivPraiseSend = findViewById(R.id.praise_send_iv);
        ivPraiseSend.setOnClickListener(this);
        // The effect plays over the whole room, so it is laid over the root.
        View effectView = LayoutInflater.from(getContext()).inflate(R.layout.praise_effect_layout, (ViewGroup) rootView, false);
        ((ViewGroup) rootView).addView(effectView);
        // The effect holder is not kept in a field; its view stays hidden under the root until
        // something shows it.
        new PraiseEffectHolder(effectView, null).show(false);
        // A new rostrum user needs a fresh count.
        Disposable disposable = RxBus.getInstance().toObserverable(RxEvent.OnRostrumEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> requestRostrumPraise());
        RxDisposableManager.getIns().addDisposable(disposable);
    }

    @Override
    protected void initData(Object param) {

    }

    private void requestRostrumPraise() {
        // Without a listener nothing changes, not even the button's visibility.
        if (onRtPraiseSendListener == null) {
            return;
        }
        long rostrumId = onRtPraiseSendListener.onRTGetRostrumId();
        UserInfo self = onRtPraiseSendListener.getSelf();
        // Nobody praises themselves, so the button is hidden for the rostrum user.
        ivPraiseSend.setVisibility(rostrumId > 0 && (self == null || self.getId() != rostrumId) ? View.VISIBLE : View.GONE);
        // The button is already hidden by this point when nobody is on the rostrum.
        if (rostrumId <= 0) {
            return;
        }
        PraiseCount praiseCount = praiseImpl.getPraiseCountByUserId(rostrumId);
        if (countHolder != null) {
            // An entry whose id is not positive is swapped for a zero count under the rostrum id;
            // for example, id 0 with rostrum 42 shows PraiseCount("", 0, 42).
            countHolder.showPraiseCount(praiseCount.getUserid() > 0 ? praiseCount : new PraiseCount("", 0, rostrumId));
        }
        onRtPraiseSendListener.onRTGetPraiseInfo(rostrumId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.praise_send_iv && onRtPraiseSendListener != null) {
            // A disabled site makes the click do nothing, with no toast.
            if (!onRtPraiseSendListener.onRtGetPraiseSiteEnable()) {
                return;
            }
            // Praise is only sent while the current user still has some left; otherwise a toast
            // explains why.
            if (!praiseImpl.isSelfHavePraiseCount()) {
                GenseeToast.showToast(getContext(), getString(R.string.praise_none_left));
                return;
            }
            UserInfo rostrumUser = onRtPraiseSendListener.onRTGetUserInfoById(onRtPraiseSendListener.onRTGetRostrumId());
            // If the rostrum id matches no known user, the click sends nothing.
            if (rostrumUser != null) {
                onRtPraiseSendListener.onRtPraiseSend(rostrumUser);
            }
        }
    }

    @Override
    public String onGetPraiseNotifyMsg(long senderId, String senderName, long recvId, String recvName) {
        UserInfo self = onRtPraiseSendListener == null ? null : onRtPraiseSendListener.getSelf();
        String me = getString(R.string.chat_me);
        // Either side that is the current user becomes the "me" text, and the other names go
        // through the nickname filter; for example, self sending to user 12 reads "me" and 12's
        // filtered name.
        String sender = self != null && self.getId() == senderId ? me : GenseeUtils.filterMedalPraiseNickName(senderName);
        String receiver = self != null && self.getId() == recvId ? me : GenseeUtils.filterMedalPraiseNickName(recvName);
        return getString(R.string.praise_notify_msg, sender, receiver);
    }

    /**
     * The button looks used up once no praise is left.
     */
    @Override
    public void onNotifyPraiseCount(final int praiseTotal) {
        // A total of 0 or less marks the button selected, e.g. 0 selects it and 3 clears it; this
        // is posted to the view's queue.
        post(() -> ivPraiseSend.setSelected(praiseTotal <= 0));
    }

    @Override
    public void onNotifyPraiseList(List<PraiseUserInfo> praiseUserInfos) {
        // Each entry becomes a PraiseCount built from its received count and goes to the count
        // holder in list order.
        for (PraiseUserInfo info : praiseUserInfos) {
            onNotifyPraiseCount(new PraiseCount(info.getUserName(), info.getRecv(), info.getUserId()));
        }
    }

    @Override
    public void onNotifyPraiseCount(PraiseCount userInfo) {
        // Without a count holder the count is dropped.
        if (countHolder != null) {
            countHolder.showPraiseCount(userInfo);
        }
    }
}
