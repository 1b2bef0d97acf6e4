package com.gensee.glivesdk;

import android.app.Activity;
import android.content.Intent;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.entity.InitParam;
import com.gensee.entity.JoinParams;
import com.gensee.entity.LoginResEntity;
import com.gensee.glive.live.JumpToLive;
import com.gensee.glive.vod.VodActivity;

/**
 * Entry of the host app into the live and recorded rooms.
 */
public class GSRoomManager {

    /** Whether the rooms offer sharing. */
    public static boolean isShowShare = false;
    /** The room was started from the organizer's live list, so leaving it goes back there. */
    public static boolean isFromLiveList = false;

    public static void jumpToLiveRoom(Activity activity, String appStartType, int liveMode, String launchCode,
                                      LoginResEntity loginResEntity, JoinParams joinParams, boolean showShare) {
        isShowShare = showShare;
        JumpToLive.jumpToLive(activity, appStartType, liveMode, launchCode, loginResEntity, joinParams);
    }

    public static void jumpToVodRoom(Activity activity, InitParam initParam, boolean showShare) {
        isShowShare = showShare;
        Intent intent = new Intent(activity, VodActivity.class);
        intent.putExtra("VOD_JOIN_PARAM", initParam);
        intent.putExtra("VOD_PLAYER_SUBJECT", GLiveSharePreferences.getIns().getSubject());
        intent.putExtra("VOD_PLAYER_URL", GLiveSharePreferences.getIns().getShareAddr());
        activity.startActivity(intent);
    }
}
