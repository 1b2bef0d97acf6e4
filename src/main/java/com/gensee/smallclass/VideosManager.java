/*
 * Tracks which user holds the rostrum slot and each of four asker slots, as a map from room-data
 * key to user id, where -1 marks a slot never filled and an incoming 0 clears it.
 * onReceiverRoomData reacts to a slot change for the local user by opening or closing the mic and
 * camera, clearing the slot the user held before through roomSetData, and reporting the previous
 * and new state to the registered listener. putRoomData stores the value and, in multi-video mode,
 * rebuilds the affected video group. In that mode a list of users with video is kept, and a video
 * is displayed only when its user also holds an asker slot and is not the local user. One shared
 * instance is created lazily through a holder class.
 */
package com.gensee.smallclass;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosManager {
    /**
     * State codes passed to the listener: nobody, rostrum slot, asker slot.
     */
    public static final int ONNONE = 0;
    public static final int ONROSTRUM = 1;
    public static final int ONASK = 2;

    //主讲人举手连麦
    private static final String USER_ROSTRUM = "user.rostrum";
    private static final String USER_ASKER = "user.asker";
    private static final String USER_ASKER_1 = "user.asker.1";
    private static final String USER_ASKER_2 = "user.asker.2";
    private static final String USER_ASKER_3 = "user.asker.3";


    private static final String TAG = "VideosManager";

    /**
     * Called with the local user's previous state first and the new state second, e.g. (ONROSTRUM,
     * ONNONE) when leaving the rostrum.
     */
    public interface OnSelfRostrumAskListenr {
        void onRostrumAsk(int type, int onRostrow);
    }

    /**
     * Users whose video is available; filled only while multi-video mode is on and used to decide
     * what may be displayed.
     */
    private List<Long> videos = new ArrayList<>();
    /**
     * Slot key to user id; every slot key is put by initRoomData, so reads of these keys find a
     * value.
     */
    private Map<String, Long> roomData = new HashMap<>();

    private OnSelfRostrumAskListenr onSelfRostrumAskListenr;
    /**
     * Set by unDisplayVideos and cleared by displayVideos; while set, displayVideoByUserId shows
     * nothing.
     */
    private volatile boolean bUndisplayVideo = false;
    /**
     * Off by default and after resetRoomData; when off, putRoomData skips group updates and every
     * video method returns at once.
     */
    private volatile boolean bMultiVideos = false;

    public void setOnSelfRostrumAskListenr(OnSelfRostrumAskListenr onSelfRostrumAskListenr) {
        this.onSelfRostrumAskListenr = onSelfRostrumAskListenr;
    }

    public void setMultiVideos(boolean bMultiVideos) {
        this.bMultiVideos = bMultiVideos;
    }

    private void initRoomData() {
        roomData.put(VideosManager.USER_ROSTRUM, -1L);
        roomData.put(VideosManager.USER_ASKER, -1L);
        roomData.put(VideosManager.USER_ASKER_1, -1L);
        roomData.put(VideosManager.USER_ASKER_2, -1L);
        roomData.put(VideosManager.USER_ASKER_3, -1L);
    }

    public Long getRoomDataByKey(String Key) {
        return roomData.get(Key);
    }

    public boolean isSelfOnAsker() {
        UserInfo userInfo = RTLive.getIns().getSelf();
        if (null == userInfo) {
            return false;
        }
        return isUserOnAsker(userInfo.getId());
    }

    public boolean isSelfOnRostrum(){
        UserInfo userInfo = RTLive.getIns().getSelf();
        if (null == userInfo) {
            return false;
        }
        return isSelfOnRostrum(userInfo);
    }


    /**
     * The stored slot value is read here as the previous holder, so leaving a slot is only
     * detected if this runs before putRoomData stores the new value for the same key. Does nothing
     * when there is no local user.
     */
    public void onReceiverRoomData(String key, final long receviedUserid) {
        UserInfo userInfo = RTLive.getIns().getSelf();
        if (null == userInfo) {
            return;
        }
        if (VideosManager.USER_ROSTRUM.equals(key)) {



            // Rostrum cleared: if the previous holder was the local user and it holds no asker
            // slot, mic and camera are closed and ONROSTRUM to ONNONE is reported.
            if (receviedUserid == 0) {//收到key=USER_ROSTRUM  value=0  说明主讲人不再连麦

                if (getInstance().getRoomDataByKey(VideosManager.USER_ROSTRUM) == userInfo.getId()) {
                    //是老师
                    if (!isSelfOnAsker()) {//不在麦上
                        RTLive.getIns().getRtSdk().audioCloseMic(null);
                        RTLive.getIns().videoCloseCamera();
                        onSelfRostrumAsker(ONROSTRUM, ONNONE);
                    }
                }

            } else {//收到VideosManager.USER_ROSTRUM  的value=mUserInfo.getId()  说明老师已经连麦

                if (null != userInfo && receviedUserid == userInfo.getId()) {//mSelfUserInfo!=null 且  value == mUserInfo.getId()  自己是老师收到老师的连麦状态
                    // Remembers whether the user moved from an asker slot so the listener can
                    // report ONASK as the previous state.
                    int wasAsker = 0;

                    if (getInstance().isUserOnAsker(receviedUserid)) {//在麦上，先下麦
                        wasAsker = ONASK;
                        // Frees the asker slot by writing 0 to it, since one user should not hold
                        // both roles.
                        String askerId = getAskerIdByUserId(receviedUserid);
                        if (!"".equals(askerId)) {
                            RTLive.getIns().getRtSdk().roomSetData(askerId, 0L, null);
                        }
                    }
                    RTLive.getIns().getRtSdk().roomHanddown(false, null);
                    //先判断再开关
                    if (RTLive.getIns().isMicNotOpened()) {
                        //如果自己是老师且主动关闭麦克风就不要自动打开了
                        if (getInstance().getRoomDataByKey(VideosManager.USER_ROSTRUM) == userInfo.getId()
                                && GLiveSharePreferences.getIns().getInt("MIC_STATUS") != 1) {
                            return;
                        }
                        RTLive.getIns().audioOpenMic();
                    }

                    if (RTLive.getIns().isCameraNotOpened()) {
                        //如果自己是老师且主动关闭摄像头就不要自动打开了
                        if (getInstance().getRoomDataByKey(VideosManager.USER_ROSTRUM) == userInfo.getId()
                                && GLiveSharePreferences.getIns().getInt("CAMERA_STATUS") != 1) {
                            return;
                        }
                        // Marks the local video as active before the camera opens; the asker path
                        // later resets this to 0.
                        GLiveSharePreferences.getIns().putInt("VIDEO_SELF_ACTIVED", 1);
                        RTLive.getIns().videoOpenCamera();
                    } else {
                        //摄像头已打开，补充激活自己的视频
                        RTLive.getIns().getRtSdk().videoActive(userInfo.getId(), true, null);
                    }
                    // wasAsker is either ONNONE or ONASK, so the ternary passes it through
                    // unchanged as the previous state.
                    onSelfRostrumAsker(wasAsker == ONNONE ? ONNONE : ONASK, ONROSTRUM);
                } else if (null != userInfo && getInstance().getRoomDataByKey(VideosManager.USER_ROSTRUM) == userInfo.getId()
                        && userInfo.getId() != receviedUserid) {//我是老师但不是连麦的老师
                    // Someone else took the rostrum from the local user, so local mic and camera
                    // are closed.
                    RTLive.getIns().getRtSdk().audioCloseMic(null);
                    RTLive.getIns().videoCloseCamera();

                    onSelfRostrumAsker(ONROSTRUM, ONNONE);
                }

            }
        } else if (VideosManager.USER_ASKER.equals(key) ||
                VideosManager.USER_ASKER_1.equals(key) ||
                VideosManager.USER_ASKER_2.equals(key) ||
                VideosManager.USER_ASKER_3.equals(key)) {
            // Asker slot cleared: if the local user held that slot and is not also on the rostrum,
            // mic and camera are closed.
            if (receviedUserid == 0) {//收到USER_ASKER  的value=0  说明学生不再连麦

                if (getInstance().getRoomDataByKey(key) == userInfo.getId()) {//未连麦的时候发现自己是连麦状态
                    if (getInstance().getRoomDataByKey(VideosManager.USER_ROSTRUM) != userInfo.getId()) {
                        RTLive.getIns().getRtSdk().audioCloseMic(null);
                        RTLive.getIns().videoCloseCamera();
                        onSelfRostrumAsker(ONASK, ONNONE);
                    }
                }

            } else {//收到USER_ASKER  的value=mUserInfo.getId()  说明学生已经连麦
                if (receviedUserid == userInfo.getId()) {//自己是学生收到学生的连麦状态
                    int wasRosatrum = 0;
                    // Moving from rostrum to an asker slot: the rostrum slot is cleared to 0 and
                    // the self-video flag reset.
                    if (getInstance().getRoomDataByKey(VideosManager.USER_ROSTRUM) == receviedUserid) {//上麦时发现自己在主讲位，先取消主讲
                        RTLive.getIns().getRtSdk().roomSetData(VideosManager.USER_ROSTRUM, 0L, null);
                        GLiveSharePreferences.getIns().putInt("VIDEO_SELF_ACTIVED", 0);
                        wasRosatrum = ONROSTRUM;
                    }
                    //如果本地没有主动关闭，就自动打开麦克风
                    if (RTLive.getIns().isMicNotOpened()) {
                        // Skips auto-opening when the user sits in an asker slot and the stored
                        // mic preference is not 1.
                        if (isSelfOnAsker() && GLiveSharePreferences.getIns().getInt("MIC_STATUS") != 1) {
                            return;
                        }
                        RTLive.getIns().audioOpenMic();
                    }
                    //如果本地没有主动关闭，就自动打开摄像头
                    if (RTLive.getIns().isCameraNotOpened()) {
                        //如果自己是学生且主动关闭摄像就不要自动打开了
                        if (isSelfOnAsker() && GLiveSharePreferences.getIns().getInt("CAMERA_STATUS") != 1) {
                            return;
                        }
                        RTLive.getIns().videoOpenCamera();
                    } else {
                        //摄像头已打开且自己视频处于激活状态时，取消激活
                        if(RTLive.getIns().isSelfVideoActiveId()){
                            RTLive.getIns().getRtSdk().videoActive(userInfo.getId(), false, null);
                        }
                    }
                    RTLive.getIns().getRtSdk().roomHanddown(false, null);
                    onSelfRostrumAsker(wasRosatrum == ONNONE ? ONNONE : ONROSTRUM, ONASK);
                } else if (getInstance().getRoomDataByKey(key) == userInfo.getId() && receviedUserid != userInfo.getId()) {
                    //本地记录的连麦者是自己，但收到的value不是自己，说明自己已不在麦上
                    RTLive.getIns().getRtSdk().audioCloseMic(null);
                    RTLive.getIns().videoCloseCamera();

                    onSelfRostrumAsker(ONASK, ONNONE);
                }
            }
        }
    }


    /**
     * In multi-video mode an asker slot change swaps groups; e.g. slot holds 5 and 8 arrives:
     * group 5 is removed, then group 8 is added, flagged as self if 8 is the local user and as
     * having video if 8 is in the list. If 0 arrives, only group 5 is removed.
     */
    public void putRoomData(String key, final long receviedUserid) {
        if (containsKeyOnAsker(key) && bMultiVideos) {
            long oldUserid = roomData.get(key);
            if (oldUserid != receviedUserid) {
                if (receviedUserid == 0) {
                    VideoGroupManager.getInstance().removeVideoGroup(oldUserid);
                } else {
                    VideoGroupManager.getInstance().removeVideoGroup(oldUserid);
                    UserInfo user = RTLive.getIns().getSelf();
                    VideoGroupManager.getInstance().addVideoGroup(receviedUserid, null != user && user.getId() == receviedUserid, videos.contains(receviedUserid));
                }
            }
        }

        roomData.put(key, receviedUserid);

        processDisplayVideo(receviedUserid);
    }

    /**
     * True only for the four asker keys; the rostrum key is excluded.
     */
    public boolean containsKeyOnAsker(String key) {
        return VideosManager.USER_ASKER.equals(key) || VideosManager.USER_ASKER_1.equals(key)
                || VideosManager.USER_ASKER_2.equals(key) || VideosManager.USER_ASKER_3.equals(key);
    }


    /**
     * Checks all four asker slots; order does not matter here.
     */
    public boolean isUserOnAsker(long userId) {
        return roomData.get(VideosManager.USER_ASKER) == userId || roomData.get(VideosManager.USER_ASKER_1) == userId
                || roomData.get(VideosManager.USER_ASKER_2) == userId || roomData.get(VideosManager.USER_ASKER_3) == userId;
    }

    public boolean isSelfOnRostrum(UserInfo userInfo) {
        if (null == userInfo) {
            return false;
        }

        if (null != userInfo && roomData.get(USER_ROSTRUM) == userInfo.getId()) {
            return true;
        }
        return false;
    }

    /**
     * Slots are tested in fixed order and the first match wins; with no match the initial value is
     * returned, which callers test before use.
     */
    public String getAskerIdByUserId(long userId) {
        String askerId = "";
        if (roomData.get(VideosManager.USER_ASKER) == userId) {
            askerId = VideosManager.USER_ASKER;
        }

        if ("".equals(askerId)) {
            if (roomData.get(VideosManager.USER_ASKER_1) == userId) {
                askerId = VideosManager.USER_ASKER_1;
            }
        }

        if ("".equals(askerId)) {
            if (roomData.get(VideosManager.USER_ASKER_2) == userId) {
                askerId = VideosManager.USER_ASKER_2;
            }
        }

        if ("".equals(askerId)) {
            if (roomData.get(VideosManager.USER_ASKER_3) == userId) {
                askerId = VideosManager.USER_ASKER_3;
            }
        }
        return askerId;
    }

    /**
     * Also drops multi-video mode and the listener, unlike onRoomReconnect, which keeps both but
     * resets video groups.
     */
    public void resetRoomData() {
        if (roomData != null) {
            initRoomData();
        }
        videos.clear();
        bMultiVideos = false;
        setOnSelfRostrumAskListenr(null);
    }

    /**
     * Adding a user already in the list only logs, but display is still re-evaluated.
     */
    public void addVideo(Long userId) {
        if (!bMultiVideos) {
            return;
        }

        if (!videos.contains(userId)) {
            videos.add(userId);
        } else {
            GenseeLog.w(TAG, "addVideo userId = " + userId);
        }
        processDisplayVideo(userId);
    }

    public void removeVideo(Long userId) {
        if (!bMultiVideos) {
            return;
        }

        // Removes by object, not index, since the argument is a Long.
        if (videos.contains(userId)) {
            videos.remove(userId);
        } else {
            GenseeLog.w(TAG, "removeVideo userId = " + userId);
        }
        // Group is marked without video and the view hidden even when the user was not in the
        // list.
        VideoGroupManager.getInstance().updateVideoGroup(userId, false);
        unDisplayVideoByUserid(userId);
    }

    private void onSelfRostrumAsker(int onrostrum, int onAsk) {
        if (onSelfRostrumAskListenr != null) {
            onSelfRostrumAskListenr.onRostrumAsk(onrostrum, onAsk);
        }
    }


    /**
     * A video is shown only when the user both has video and holds an asker slot; either event may
     * arrive first, so addVideo and putRoomData both call this.
     */
    private void processDisplayVideo(Long userId) {
        if (!bMultiVideos) {
            return;
        }

        if (videos.contains(userId)) {
            if (isUserOnAsker(userId)) {
                //先刷新界面，再显示视频
                VideoGroupManager.getInstance().updateVideoGroup(userId, true);

                displayVideoByUserId(userId);
            }
        }
    }

    private void unDisplayVideoByUserid(long userId) {
        if (!bMultiVideos) {
            return;
        }

        RTLive.getIns().getRtSdk().unDisplayVideo(userId, null);
    }

    private void displayVideoByUserId(long userId) {
        if (!bMultiVideos) {
            return;
        }

        UserInfo user = RTLive.getIns().getSelf();
        boolean bSelf = (null != user && user.getId() == userId);
        //自己的视频不在这里显示
        boolean canDisplay = !bUndisplayVideo && !bSelf;
        if (canDisplay) {
            RTLive.getIns().getRtSdk().displayVideo(userId, null);
        }
    }

    public void unDisplayVideos() {
        if (!bMultiVideos) {
            return;
        }

        bUndisplayVideo = true;
        // Only users in asker slots were displayed, so only those are hidden.
        for (Long uId : videos) {
            //只处理在麦上的用户
            if (isUserOnAsker(uId)) {
                unDisplayVideoByUserid(uId);
            }
        }
    }

    public void displayVideos() {
        if (!bMultiVideos) {
            return;
        }

        bUndisplayVideo = false;
        for (Long uId : videos) {
            //同上，只处理在麦上的用户
            if (isUserOnAsker(uId)) {
                displayVideoByUserId(uId);
            }
        }
    }


    /**
     * Listeners are notified before the reset because isSelfOnRostrum and isSelfOnAsker read the
     * slot values that initRoomData overwrites; both calls can fire.
     */
    public void onRoomReconnect() {
        //重连恢复，先回到麦下状态
        if (isSelfOnRostrum()) {
            onSelfRostrumAsker(VideosManager.ONROSTRUM, ONNONE);
        }
        if (isSelfOnAsker()) {
            onSelfRostrumAsker(VideosManager.ONASK, ONNONE);
        }

        if (roomData != null) {
            initRoomData();
        }
        videos.clear();
        VideoGroupManager.getInstance().onRoomReconnect();
    }

    public static VideosManager getInstance() {
        return VideosManagerLazy.videosManager;
    }

    /**
     * Fills every slot with -1 so later unboxing reads of slot keys find a value.
     */
    private VideosManager() {
        initRoomData();
    }

    private static class VideosManagerLazy {
        private static VideosManager videosManager = new VideosManager();

    }

}
