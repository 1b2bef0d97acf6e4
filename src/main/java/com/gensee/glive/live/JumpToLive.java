/*
 * Picks the live screen for a mode, stores the video size it will use and starts it with the
 * launch data. Modes 1 and 2 open the pure-video and portrait screens, mode 0 opens the pad
 * receiver on tablets and LiveAcitivity elsewhere, and any other mode opens LiveAcitivity with
 * default publishing on. The calling activity finishes before the new one starts.
 */
package com.gensee.glive.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.RTSharedPref;
import com.gensee.entity.JoinParams;
import com.gensee.entity.LoginResEntity;
import com.gensee.glive.pad.PadReceiverActivity;
import com.gensee.glivesdk.GSRoomManager;
import com.gensee.util.GenseeUtils;

public class JumpToLive {
    public static void jumpToLive(Activity comeAct,String appStartType,int liveMode,String launchCode,LoginResEntity loginResEntity, JoinParams joinParams){
        Intent intent = new Intent();
        Class liveAct;

        boolean defPublish;
        switch (liveMode){
            case 1:
                liveAct = PureVideoLiveActivity.class;
                defPublish = false;
                break;
            case 2:
                liveAct = PortraitLiveActivity.class;
                defPublish = false;
                break;
            case 0:
                if (GenseeUtils.isPad(comeAct)) {
                    liveAct = PadReceiverActivity.class;
                } else {
                    liveAct = LiveAcitivity.class;
                }
                defPublish = false;
                break;
            default:
                liveAct = LiveAcitivity.class;
                defPublish = true;
                break;
        }
        // Mode 0 always stores 320x240. Other modes store the size of the publish quality: 0 gives
        // 960x720, 1 (the default) 640x480, 2 320x240.
        if (0 == liveMode) {
            RTSharedPref.getIns().putInt("save.video.width", 320);
            RTSharedPref.getIns().putInt("save.video.height", 240);
        } else {
            int quality = GLiveSharePreferences.getIns().getInt("glive.pub.video.quality", 1);
            RTSharedPref.getIns().putInt("save.video.width", quality == 0 ? 960 : quality == 2 ? 320 : 640);
            RTSharedPref.getIns().putInt("save.video.height", quality == 0 ? 720 : quality == 2 ? 240 : 480);
            // Only the non-zero modes write KEY_VIDEO_DOC_RATIO; mode 0 leaves any earlier value
            // in place.
            boolean isRatio43 = 1 == GLiveSharePreferences.getIns().getInt("glive.pub.video.ratio", 1);
            // Ratio setting 1 (4:3, the default) stores 1, anything else 0 (16:9).
            RTSharedPref.getIns().putInt("KEY_VIDEO_DOC_RATIO", isRatio43 ? 1 : 0);
        }


        intent.setClass(comeAct, liveAct);
        Bundle bundle = new Bundle();
        bundle.putBoolean("APP_PUB_DEF_PUBLISH", defPublish);
        // These keys match what BaseLiveActivity reads: the start type as a string and the code as
        // a serializable; APP_JOIN_PARAMS feeds reJoinWeb after a restore.
        bundle.putString("APP_START_TYPE", appStartType);
        bundle.putSerializable("APP_LUNACH_CODE", launchCode);
        bundle.putSerializable("APP_LUNACH_ENTITY", loginResEntity);
        bundle.putSerializable("APP_JOIN_PARAMS", joinParams);
        // Entered from the organizer's live list: BaseLiveActivity.exit goes back there. Otherwise
        // it opens JoinSelectActivity and onDestroy stops the log service.
        bundle.putSerializable("LIVE_ENTER_FLAG", GSRoomManager.isFromLiveList);
        intent.putExtras(bundle);//绑定
        comeAct.finish();
        comeAct.startActivity(intent);
    }
}
