package com.gensee.holder.medalpraise;

import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;

/**
 * The praise events of one type ("medal" or "favour"), as MedalPraiseImpl hands them on.
 */
public interface OnMedalPraiseSepCallback {
    /**
     * A user's counts: sent, received and still to send.
     */
    void onPraiseInfo(int code, PraiseUserInfo praiseUserInfo);

    /**
     * sender gave one to recv; either may be null.
     */
    void onPraiseNotify(int code, PraiseUserInfo sender, PraiseUserInfo recv);

    /**
     * The ranking of received counts.
     */
    void onPraiseRecvList(int code, PraiseInfo[] praiseInfos);

    void onPraiseTotal(int code, int total);
}
