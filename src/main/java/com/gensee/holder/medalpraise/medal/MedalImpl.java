/*
 * Receives medal events and keeps the received counts of the users the UI has asked about.
 * getMedalCountByUserId registers a user; onPraiseInfo and onPraiseNotify then refresh that same
 * entry in place and push it to the info listener and the asks listener. Each notify also goes out
 * on the RxBus as OnMedalNotify with the receiver's id and name. When the receiver is the current
 * user, that name is swapped for the listener's "me" text. Ranking lists go straight to the info
 * listener, and totals are only logged.
 */
package com.gensee.holder.medalpraise.medal;

import com.gensee.holder.medalpraise.OnMedalPraiseSepCallback;
import com.gensee.holder.smallclass.OnMedalsAskListener;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxEvent;
import com.gensee.utils.GenseeLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room's medal counts.
 */
public class MedalImpl implements OnMedalPraiseSepCallback {
    private static final String TAG = "MedalImpl";

    private OnMedalInfoListener onMedalInfoListener;
    private OnMedalsAskListener onMedalsAskListener;
    /**
     * Holds only users that were asked for through getMedalCountByUserId. processMedalCount skips
     * all other users.
     */
    private Map<Long, MedalCount> medalCountMap = new ConcurrentHashMap<>();

    public void setOnMedalInfoListener(OnMedalInfoListener onMedalInfoListener) {
        this.onMedalInfoListener = onMedalInfoListener;
    }

    public void setOnMedalsAskListener(OnMedalsAskListener onMedalsAskListener) {
        this.onMedalsAskListener = onMedalsAskListener;
    }

    /**
     * A user asked for the first time gets a placeholder with id -1 until real data arrives.
     */
    public MedalCount getMedalCountByUserId(long userId) {
        if (!medalCountMap.containsKey(userId)) {
            // The placeholder has count -1 and id -1, and callers test for an id above zero to
            // tell it from real data. The entry is never removed, and the same object is returned
            // on every call and later changed in place, so a caller holding it sees new values.
            medalCountMap.put(userId, new MedalCount("", -1, -1));
        }
        return medalCountMap.get(userId);
    }

    @Override
    public void onPraiseInfo(int code, PraiseUserInfo praiseUserInfo) {
        if (praiseUserInfo != null) {
            processMedalCount(praiseUserInfo);
        }
    }

    @Override
    public void onPraiseNotify(int code, PraiseUserInfo sender, PraiseUserInfo recv) {
        // A notify without a receiver is dropped: no listener call, no bus event and no count
        // update; the sender is never used.
        if (recv == null) {
            return;
        }
        String name = recv.getUserName();
        if (onMedalInfoListener != null) {
            onMedalInfoListener.onPraiseNotify(recv);
            UserInfo self = onMedalInfoListener.onGetSelf();
            // Matching by id means only the current user's own name is swapped, e.g. self id 5 and
            // receiver 5 gives the "me" text.
            if (self != null && self.getId() == recv.getUserId()) {
                name = onMedalInfoListener.getSelfResourceMe();
            }
        }
        RxBus.getInstance().post(new RxEvent.OnMedalNotify(name, recv.getUserId()));
        // The receiver's count is refreshed only if someone asked for that user earlier.
        processMedalCount(recv);
    }

    @Override
    public void onPraiseRecvList(int code, PraiseInfo[] praiseInfos) {
        if (onMedalInfoListener != null && praiseInfos != null) {
            onMedalInfoListener.onPraiseRecvList(praiseInfos);
        }
    }

    @Override
    public void onPraiseTotal(int code, int total) {
        GenseeLog.d(TAG, "onPraiseTotal code = " + code + " total = " + total);
    }

    /**
     * Tracked users get their name, received count and id refreshed, and both listeners are told.
     */
    private void processMedalCount(PraiseUserInfo praiseUserInfo) {
        MedalCount medalCount = medalCountMap.get(praiseUserInfo.getUserId());
        if (medalCount == null) {
            // Untracked users are ignored, so the map only grows through getMedalCountByUserId.
            return;
        }
        medalCount.setName(praiseUserInfo.getUserName());
        // The stored count is the user's received count, not the sent or remaining one.
        medalCount.setCount(praiseUserInfo.getRecv());
        medalCount.setUserid(praiseUserInfo.getUserId());
        if (onMedalInfoListener != null) {
            onMedalInfoListener.onNotifyMedalCount(medalCount);
        }
        if (onMedalsAskListener != null) {
            onMedalsAskListener.onNotifyMedalCount(medalCount);
        }
    }
}
