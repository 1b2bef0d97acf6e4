/*
 * Splits the room's praise callbacks by their type string. Medal events go to the side set by
 * setMedalImpl and favour events to the side set by setPraiseImpl, both through the shared
 * OnMedalPraiseSepCallback shape with the type removed. Events of any other type are logged and
 * dropped, as are events for a side that has not been set.
 */
package com.gensee.holder.medalpraise;

import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.holder.medalpraise.medal.MedalImpl;
import com.gensee.holder.medalpraise.praise.PraiseImpl;
import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.utils.GenseeLog;

/**
 * Receives the room's praise events and hands each to the medal or the praise side by its type.
 */
public class MedalPraiseImpl implements IMedalPraiseCallback {
    private static final String TAG = "MedalPraiseImpl";
    /**
     * getImpl compares these type strings exactly, case included.
     */
    public static final String TYPE_MEDAL = "medal";
    public static final String TYPE_PRAISE = "favour";

    private OnMedalPraiseSepCallback medalImpl;
    private OnMedalPraiseSepCallback praiseImpl;

    public void setMedalImpl(MedalImpl medalImpl) {
        this.medalImpl = medalImpl;
    }

    public void setPraiseImpl(PraiseImpl praiseImpl) {
        this.praiseImpl = praiseImpl;
    }

    /**
     * Null for an unknown type or a side that is not set, so the event is dropped.
     */
    private OnMedalPraiseSepCallback getImpl(String type) {
        // Calling equals on the constant lets a null type fall through to the warning instead of
        // throwing.
        if (TYPE_MEDAL.equals(type)) {
            return medalImpl;
        } else if (TYPE_PRAISE.equals(type)) {
            return praiseImpl;
        }
        GenseeLog.w(TAG, "unknown praise type " + type);
        return null;
    }

    @Override
    public void onPraiseInfo(int code, String type, PraiseUserInfo praiseUserInfo) {
        OnMedalPraiseSepCallback impl = getImpl(type);
        if (impl != null) {
            impl.onPraiseInfo(code, praiseUserInfo);
        }
    }

    @Override
    public void onPraiseTotal(int code, String type, int total) {
        OnMedalPraiseSepCallback impl = getImpl(type);
        if (impl != null) {
            impl.onPraiseTotal(code, total);
        }
    }

    @Override
    public void onPraiseNotify(String type, int code, PraiseUserInfo sender, PraiseUserInfo recv, String ctx) {
        OnMedalPraiseSepCallback impl = getImpl(type);
        if (impl != null) {
            // The ctx string is not passed on; the side only receives the code, the sender and the
            // receiver.
            impl.onPraiseNotify(code, sender, recv);
        }
    }

    @Override
    public void onPraiseRecvList(int code, String type, PraiseInfo[] praiseInfos) {
        OnMedalPraiseSepCallback impl = getImpl(type);
        if (impl != null) {
            impl.onPraiseRecvList(code, praiseInfos);
        }
    }
}
