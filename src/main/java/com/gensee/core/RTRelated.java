/*
 * Connects the medal and praise holders to the live session. Questions about the rostrum, users
 * and training go to the RTLive singleton, and the on/off switches come from stored settings in
 * RTSharedPref. List, info and send requests go through the routine of the RTRoom singleton. One
 * shared instance serves all three listener interfaces and holds no state of its own, so each
 * answer is read fresh on every call.
 */
package com.gensee.core;

import com.gensee.common.RTSharedPref;
import com.gensee.holder.medalpraise.medal.OnRtMedalSendListener;
import com.gensee.holder.medalpraise.praise.OnRtMedalPraiseCountListener;
import com.gensee.holder.medalpraise.praise.OnRtPraiseSendListener;
import com.gensee.room.RTRoom;
import com.gensee.routine.IRoutine;
import com.gensee.routine.UserInfo;

/**
 * Answers the medal and praise holders from the room: who is on the rostrum, whether the features
 * are on, and sends or queries praise through the routine. Praise types are "medal" and "favour".
 */
public class RTRelated implements OnRtMedalSendListener, OnRtPraiseSendListener, OnRtMedalPraiseCountListener {
    /**
     * The only instance; the constructor is private, so holders are handed this object instead of
     * building their own.
     */
    public static final RTRelated rtRelated = new RTRelated();

    public static final String TYPE_MEDAL = "medal";
    public static final String TYPE_FAVOUR = "favour";
    /** Room settings (OnSettingSet) that switch medals and praise on; 1 on. */
    public static final String KEY_MEDAL = "live.medal.enable";
    public static final String KEY_PRAISE = "live.praise.enable";

    private RTRelated() {
    }

    @Override
    public long onRTGetRostrumId() {
        return RTLive.getIns().getRostrumId();
    }

    @Override
    public UserInfo getSelf() {
        return RTLive.getIns().getSelf();
    }

    @Override
    public boolean onRtGetMedalEnable() {
        // A setting that was never stored reads as 0, so the feature is off until the key holds
        // exactly 1; any other value, such as 2, also counts as off.
        return RTSharedPref.getIns().getInt(KEY_MEDAL, 0) == 1;
    }

    @Override
    public boolean onRtGetPraiseSiteEnable() {
        return RTSharedPref.getIns().getInt(KEY_PRAISE, 0) == 1;
    }

    @Override
    public boolean isSiteTraining() {
        return RTLive.getIns().isTraining();
    }

    @Override
    public UserInfo onRTGetUserInfoById(long id) {
        return RTLive.getIns().getUserById(id);
    }

    /**
     * True when the user on the rostrum is a host or a presenter (teacher or assistant).
     */
    @Override
    public boolean onRTGetTeacherOrAssistantOnRostumOnEnable() {
        long rostrumId = onRTGetRostrumId();
        // A rostrum id of 0 is taken as nobody on the rostrum, so the user lookup is skipped.
        if (rostrumId == 0) {
            return false;
        }
        UserInfo user = RTLive.getIns().getUserById(rostrumId);
        // A rostrum user not found in the local user list also gives false.
        return user != null && (user.IsHost() || user.IsPresentor());
    }

    @Override
    public void onRtGetMedalList() {
        IRoutine routine = RTRoom.getIns().getRoutine();
        // Without a routine the request is dropped and nothing is reported back to the caller;
        // null is passed as the routine's last argument.
        if (routine != null) {
            routine.getPraiseRecvList(TYPE_MEDAL, null);
        }
    }

    @Override
    public void onRTGetMedalInfo(long userId) {
        getPraiseInfo(TYPE_MEDAL, userId);
    }

    @Override
    public void onRTGetPraiseInfo(long userId) {
        getPraiseInfo(TYPE_FAVOUR, userId);
    }

    @Override
    public void onRtMedalSend(UserInfo user) {
        sendPraise(TYPE_MEDAL, user);
    }

    @Override
    public void onRtPraiseSend(UserInfo user) {
        sendPraise(TYPE_FAVOUR, user);
    }

    private void getPraiseInfo(String type, long userId) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null) {
            routine.getPraiseInfo(type, userId, null);
        }
    }

    /**
     * Shared by the medal and favour send paths. A null user is ignored as well as a missing
     * routine, and only the user's id is handed to the routine.
     */
    private void sendPraise(String type, UserInfo user) {
        IRoutine routine = RTRoom.getIns().getRoutine();
        if (routine != null && user != null) {
            routine.sendPraise(type, user.getId(), null);
        }
    }
}
