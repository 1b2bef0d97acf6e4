/*
 * Tracks the local user's remaining praise count and each user's received count from the praise
 * callbacks, and posts praise notices onto RxBus in batches. Updates about the local user set
 * selfPraiseCount and report it to the listener. Received counts are updated only for users
 * already registered through getPraiseCountByUserId. Each sender-to-receiver notice is buffered;
 * one second after the first notice of a batch, all buffered notices are posted, followed by one
 * OnPraiseTotalEvent carrying the batch size.
 */
package com.gensee.holder.medalpraise.praise;

import com.gensee.core.RTLive;
import com.gensee.holder.medalpraise.OnMedalPraiseSepCallback;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxEvent;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 点赞信息
 *
 */
public class PraiseImpl implements OnMedalPraiseSepCallback {
    private static final String TAG = "PraiseImpl";
    /**
     * 延迟1秒批量发出点赞消息
     */
    private static final int PRAISE_DELAY_TIMER = 1;

    /**
     * 自己拥有的赞数
     */
    private AtomicInteger selfPraiseCount = new AtomicInteger(0);
    private OnPraiseInfoListener onPraiseInfoListener;
    private List<RxEvent.OnPraiseNotify> praiseNotifys = new ArrayList<>();
    /**
     * Keyed by user id; an entry exists only after getPraiseCountByUserId, and processPraiseCount
     * depends on that.
     */
    private Map<Long, PraiseCount> praiseCountMap = new ConcurrentHashMap<>();

    public PraiseCount getPraiseCountByUserId(Long userId) {
        boolean isExist = praiseCountMap.containsKey(userId);
        if (!isExist) {
            // Placeholder with an empty name and -1 as count and id, until the first update for
            // this user fills it in.
            praiseCountMap.put(userId, new PraiseCount("", -1, -1));
        }
        return praiseCountMap.get(userId);
    }

    public void setOnPraiseInfoListener(OnPraiseInfoListener onPraiseInfoListener) {
        this.onPraiseInfoListener = onPraiseInfoListener;
    }

    @Override
    public void onPraiseInfo(int type, PraiseUserInfo praiseUserInfo) {
        if (praiseUserInfo == null) {
            return;
        }
        UserInfo userInfo = RTLive.getIns().getSelf();
        // Only the local user's record changes the remaining count; every record then goes to
        // processPraiseCount.
        if (userInfo != null && praiseUserInfo.getUserId() == userInfo.getId()) {
            selfPraiseCount.set(praiseUserInfo.getRemain());
            onNotifyPraiseCountChanged();
        }
        processPraiseCount(praiseUserInfo);
    }

    public int getSelfPraiseCount() {
        return selfPraiseCount.get();
    }

    /**
     * 判断自己是否有赞
     *
     * @return boolean
     */
    public boolean isSelfHavePraiseCount() {
        return selfPraiseCount.get() > 0;
    }

    @Override
    public void onPraiseNotify(int type, PraiseUserInfo sender, PraiseUserInfo recv) {
        if (sender != null) {
            UserInfo userInfo = RTLive.getIns().getSelf();
            // The sender's remaining count is applied only when the sender is the local user.
            if (userInfo != null && userInfo.getId() == sender.getUserId()) {
                selfPraiseCount.set(sender.getRemain());
                onNotifyPraiseCountChanged();
            }
        }

        if (sender != null && recv != null && onPraiseInfoListener != null) {
            // An event is queued only when both sender and receiver are known. The chat message
            // text comes from the listener, so none is queued before it is set.
            addPraiseNotifyMsg(
                    new RxEvent.OnPraiseNotify(recv.getUserId(), recv.getUserName(), sender.getUserId(),
                            sender.getUserName(),
                            onPraiseInfoListener.onGetPraiseNotifyMsg(sender.getUserId(),
                                    sender.getUserName(), recv.getUserId(), recv.getUserName())));
        }
        // Receiver counts are updated even when no listener is set; only the notification is
        // skipped then.
        if (recv != null) {
            processPraiseCount(recv);
        }
    }


    @Override
    public void onPraiseRecvList(int i, PraiseInfo[] praiseInfos) {

    }

    @Override
    public void onPraiseTotal(int i, int i1) {

    }

    private void onNotifyPraiseCountChanged() {
        OnPraiseInfoListener listener = onPraiseInfoListener;
        if (listener != null) {
            listener.onNotifyPraiseCount(selfPraiseCount.get());
        }
    }

    /**
     * 添加点赞通知
     *
     * @param onPraiseNotify OnPraiseNotify
     */
    private synchronized void addPraiseNotifyMsg(RxEvent.OnPraiseNotify onPraiseNotify) {
        // An empty buffer means no timer is pending, so the first notice of a batch starts the
        // one-second timer and later notices join it. For example, three notices within one second
        // lead to a single flush of three.
        if (praiseNotifys.size() <= 0) {
            Observable.timer(PRAISE_DELAY_TIMER, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(aLong -> {
                        processPraiseNotifyMsg();
                    });
        }
        praiseNotifys.add(onPraiseNotify);
    }

    /**
     * Synchronized with addPraiseNotifyMsg, so nothing is added between posting and clearing. With
     * three buffered notices, it posts three OnPraiseNotify events and then OnPraiseTotalEvent(3).
     */
    private synchronized void processPraiseNotifyMsg() {
        Observable.fromIterable(praiseNotifys)
                .subscribe(onPraiseNotify -> {
                    RxBus.getInstance().post(onPraiseNotify);
                });
        RxBus.getInstance().post(new RxEvent.OnPraiseTotalEvent(praiseNotifys.size()));
        praiseNotifys.clear();
    }

    /**
     * 计算赞数
     *
     * @param praiseUserInfo PraiseUserInfo
     */
    private void processPraiseCount(PraiseUserInfo praiseUserInfo) {
        boolean isExist = praiseCountMap.containsKey(praiseUserInfo.getUserId());
        // Unregistered users are ignored. For a registered user, the name, count and id are
        // overwritten with the received values and the listener is told.
        if (isExist) {
            PraiseCount userInfo = praiseCountMap.get(praiseUserInfo.getUserId());
            if (userInfo == null) {
                userInfo = new PraiseCount(praiseUserInfo.getUserName(), praiseUserInfo.getRecv(), praiseUserInfo.getUserId());
                praiseCountMap.put(praiseUserInfo.getUserId(), userInfo);
            } else {
                userInfo.setName(praiseUserInfo.getUserName());
                userInfo.setCount(praiseUserInfo.getRecv());
                userInfo.setUserid(praiseUserInfo.getUserId());
            }
            if (onPraiseInfoListener != null) {
                onPraiseInfoListener.onNotifyPraiseCount(userInfo);
            }
        }
    }
}
