/*
 * Relays medal and favour praise results from the routine layer to one IMedalPraiseCallback, and
 * applies the user's own custom medal and favour values. initMedalPraise stores the callback and
 * user id, then requests the current info for each type it was given a value for. When a reply for
 * the user's own id has code 10304, onGetPraiseInfo calls setPraiseInfo with the stored value
 * instead of forwarding, and the outcome then arrives through onSetPraiseInfo. Every other event
 * is passed straight to the callback.
 */
package com.gensee.praise;

import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.room.AbsModule;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.GenseeLog;

public class MedalPraiseEventImpl extends AbsModule implements IRTEvent.IMedalPraiseEvent {

    private IMedalPraiseCallback mCallback;
    /**
     * Values to apply for this user; only read in onGetPraiseInfo and reset to 0 by release.
     */
    private int cusMedal;
    private int cusFavour;
    private static final String TAG = "PraiseEventImpl";
    private long selfId;

    /**
     * The callback is stored even when selfId is 0. In that case nothing is requested and only a
     * warning is logged.
     */
    public void initMedalPraise(IMedalPraiseCallback praiseCallback, int cusMedal, int cusFavour, long selfId) {

        GenseeLog.d(TAG, "initMedalPraise medal = " + cusMedal + " faour = " + cusFavour);

        mCallback = praiseCallback;

        if (selfId != 0) {
            this.selfId = selfId;

            // A value of -2 or below skips that type and leaves its stored value unchanged. For
            // example, -1 is stored and requested, while -2 is ignored.
            if (cusMedal > -2) {
                this.cusMedal = cusMedal;
                getRoutine().getPraiseInfo("medal", selfId, null);
            }

            if (cusFavour > -2) {
                this.cusFavour = cusFavour;
                getRoutine().getPraiseInfo("favour", selfId, null);
            }

        } else {
            GenseeLog.w(TAG, "initMedalPraise fail,by not join the room");
        }
    }


    @Override
    public void onSetPraiseInfo(int code, String type, PraiseUserInfo praiseUserInfo) {
        if (mCallback != null) {
            mCallback.onPraiseInfo(code, type, praiseUserInfo);
        }
    }

    @Override
    public void onGetPraiseInfo(int code, String type, PraiseUserInfo praiseUserInfo) {
        // Only a reply about this user with that code triggers the set, so replies about other
        // users are always forwarded.
        if (code == 10304 && praiseUserInfo.getUserId() == selfId) {
            // Type "favour" sends cusFavour, "medal" sends cusMedal, and any other type sends 0.
            getRoutine().setPraiseInfo(type, "favour".equals(type) ? cusFavour : "medal".equals(type) ? cusMedal : 0, null);
        } else {
            if (mCallback != null) {
                mCallback.onPraiseInfo(code, type, praiseUserInfo);
            }
        }
    }

    /**
     * Set, get, and send results all reach the same onPraiseInfo, so the callback tells them apart
     * only by code and type.
     */
    @Override
    public void onSendPraise(int code, String type, PraiseUserInfo senderInfo) {
        if (mCallback != null) {
            mCallback.onPraiseInfo(code, type, senderInfo);
        }
    }

    @Override
    public void onGetPraiseTotal(int code, String type, int count) {
        if (mCallback != null) {
            mCallback.onPraiseTotal(code, type, count);
        }
    }

    @Override
    public void onSendPraiseNotify(String type, int code, PraiseUserInfo senderInfo, PraiseUserInfo receiverInfo, String ctx) {
        if (mCallback != null) {
            mCallback.onPraiseNotify(type, code, senderInfo, receiverInfo, ctx);
        }
    }

    @Override
    public void onGetPraiseRecvList(int code, String type, PraiseInfo[] praiseInfos) {
        if (mCallback != null) {
            mCallback.onPraiseRecvList(code, type, praiseInfos);
        }
    }

    /**
     * Clears the callback after the base release, so events arriving later are dropped.
     */
    @Override
    public void release() {
        super.release();
        mCallback = null;
        cusFavour = 0;
        cusMedal = 0;
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

}
