/*
 * Keeps one main video view tied to a single source as the room SDK reports events, and passes the
 * frames of that source to the caller's views. A screen share comes first, then the stream of the
 * fixed user id 9151314442816847872 seen in onVideoJoin, then the user last reported by
 * onVideoActived and held in activeId. The flags isAsPlaying and isLodPlaying, together with
 * activeId, decide which frames onVideoDataRender and onAsData draw. Subclasses supply
 * onVideoStart and onVideoEnd, which are called as the main view gains or loses a source. A
 * session starts with joinWithParam or joinWithLaunchCode, onInit registers the callbacks and
 * joins, and leave or onRoomLeave resets the state before the SDK is released.
 */
package com.gensee.room;

import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.common.ServiceType;
import com.gensee.pdu.GSDocView;
import com.gensee.routine.LiveodItem;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.RTLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

public abstract class RtSimpleImpl implements IRoomCallBack, IVideoCallBack, ILodCallBack, IAsCallBack, IAudioCallBack {
    /**
     * Id of the user reported active by onVideoActived, 0 when there is none; every check treats
     * any value above 0 as set.
     */
    private long activeId = 0;
    /**
     * True while the fixed id's stream, shown by onVideoJoin, holds the main view; cleared by
     * onVideoLeave for that id, leave, onRoomLeave and onRoomReconnecting.
     */
    private boolean isLodPlaying = false;
    /**
     * True between onAsBegin and onAsEnd; while set, onVideoDataRender draws nothing in the main
     * view and onAsData supplies its frames instead.
     */
    private boolean isAsPlaying = false;
    /**
     * Whether the caller wants video at all; false makes displayVideo(long) refuse to subscribe
     * and stops both render paths. leave and onRoomLeave set it back to true.
     */
    private boolean isNeedVideo = true;
    /**
     * Gates only the drawing of frames, not subscription, so false drops frames while the
     * displayVideo subscriptions stay as they are.
     */
    private boolean isRefreshVideo = true;
    /**
     * Target of renderVideo; while it is null, main-view frames are dropped.
     */
    private GSVideoView mVideoView;
    /** A user's video shown apart from the main view (the user video window), 0 for none. */
    private long userVideoId;
    /**
     * Fed by onVideoDataRender with frames whose id equals userVideoId, whichever source holds the
     * main view.
     */
    private GSVideoView mUserVideoView;
    /**
     * Created with this object and not replaced anywhere in the class; every SDK call here goes
     * through it.
     */
    private RtSdk mRtSdk = new RtSdk();

    public void setVideoView(GSVideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * Frames of userId go to videoView besides the main view; (0, null) closes it.
     */
    public void setUserVideoView(long userId, GSVideoView videoView) {
        mUserVideoView = videoView;
        userVideoId = userId;
    }
    
    public void setDocView(GSDocView docView) {
        // Document views go straight to the SDK; this class keeps no reference to them.
        mRtSdk.setDocView(docView);
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        mRtSdk.setGSDocViewGx(docView);
    }

    /**
     * 是否需要刷新屏幕
     *
     * @return true 需要刷新
     */
    public boolean isRefreshVideo() {
        return isRefreshVideo;
    }

    /**
     * 设置是否需要刷新屏幕
     *
     * @param bNeed true 需要刷新屏幕
     */
    public void setRefreshVideo(boolean bNeed) {
        // Read by onAsData and onVideoDataRender on each frame, so a change applies from the next
        // frame on.
        isRefreshVideo = bNeed;
    }

    /**
     * 开启视频
     */
    public void displayVideo() {
        // Set before the calls below, because displayVideo(long) refuses to subscribe while
        // isNeedVideo is false.
        isNeedVideo = true;
        // During a share only the flag changes, and onAsEnd later shows activeId under the new
        // setting. Example: with no share, no fixed stream and activeId 42, this calls
        // displayVideo(42); with activeId 0 it makes no call.
        if (!isAsPlaying) {
            if (isLodPlaying) {
                displayVideo(9151314442816847872L);
            } else {
                if (activeId > 0) {
                    displayVideo(activeId);
                }
            }
        }
    }

    /**
     * 关闭视频显示
     */
    public void unDisplayVideo() {
        // Cleared first, so later displayVideo(long) calls return false until displayVideo() runs
        // again; unDisplayVideo(long) does not check the flag.
        isNeedVideo = false;
        if (!isAsPlaying) {
            if (isLodPlaying) {
                unDisplayVideo(9151314442816847872L);
            } else {
                if (activeId > 0) {
                    unDisplayVideo(activeId);
                }
            }
        }
    }

    /**
     * Gives callers the SDK held here, for what this class does not wrap.
     */
    public RtSdk getRtSdk() {
        return mRtSdk;
    }

    /**
     * 带参数登录
     */
    public void joinWithParam(String logFileName, String joinPwd) {
        // Passes this object as the room callback for the session's room events.
        mRtSdk.initWithParam(logFileName, joinPwd, this);
    }

    /**
     * 带启动口令登录
     */
    public void joinWithLaunchCode(String logFileName, String lanuchCode) {
        // Same as joinWithParam, except that the session starts from a launch code.
        mRtSdk.initWithLaunchCode(logFileName, lanuchCode, this);
    }

    /**
     * 退出会议
     */
    public void leave(boolean needWait) {
        // Resets the source state to its start values so that a later join starts with no source,
        // and closes the user video window.
        isAsPlaying = false;
        isLodPlaying = false;
        activeId = 0;
        isNeedVideo = true;
        setUserVideoView(0, null);
        mRtSdk.leave(needWait, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                // When the task reports id 1 with a false result, onRoomLeave(0) runs here, so
                // release and onRelease still happen; other results are ignored.
                if (1 == id && !ret) {
                    onRoomLeave(0);
                }
            }
        });
    }

    /********
     * 共享回调
     **********/
    @Override
    public void onAsJoinConfirm(boolean ret) {

    }

    /**
     * When activeId is 0 the subclass hears onVideoStart; otherwise the active user's video is
     * unsubscribed so the share replaces it. activeId itself is kept so onAsEnd can bring it back.
     */
    @Override
    public void onAsBegin(long userId) {
        isAsPlaying = true;
        if (activeId == 0) {
            onVideoStart();
        } else {
            unDisplayVideo(activeId);
        }

    }

    /**
     * Mirror of onAsBegin: with no active user onVideoEnd fires, otherwise the kept activeId is
     * displayed again, subject to isNeedVideo.
     */
    @Override
    public void onAsEnd() {
        if (activeId == 0) {
            onVideoEnd();
        } else {
            displayVideo(activeId);
        }
        isAsPlaying = false;
    }

    /**
     * Share frames reuse renderVideo with id, format and zoom all 0, and renderVideo ignores those
     * three.
     */
    @Override
    public void onAsData(byte[] data, int width, int height) {
        if (isNeedVideo && isRefreshVideo) {
            renderVideo(0, width, height, 0, 0, data);
        }

    }

    /******
     * 点播回调
     *******/
    @Override
    public void onLodStart(LiveodItem liveodItem) {

    }

    @Override
    public void onLodSkip(LiveodItem liveodItem) {

    }

    @Override
    public void onLodFailed(String reason) {

    }

    @Override
    public void onLodPause(LiveodItem liveodItem) {

    }

    @Override
    public void onLodStop(LiveodItem liveodItem) {

    }

    @Override
    public void onLodPlaying(LiveodItem liveodItem) {

    }

    @Override
    public void onLodAdd(LiveodItem liveodItem) {

    }

    @Override
    public void onLodRemove(String s) {

    }


    /*******
     * 视频回调
     *********/
    @Override
    public void onVideoJoinConfirm(boolean ret) {

    }

    @Override
    public void onVideoCameraAvailiable(boolean isAvailable) {

    }

    @Override
    public void onVideoCameraOpened() {

    }

    @Override
    public void onVideoCameraClosed() {

    }

    /**
     * Only the fixed id is handled; joins from other users are ignored. Its stream replaces the
     * active user's in the main view, and onVideoStart fires only when activeId is 0. activeId is
     * left unchanged so onVideoLeave can fall back to it.
     */
    @Override
    public void onVideoJoin(UserInfo userInfo) {
        if (userInfo != null) {
            long userId = userInfo.getId();
            if (9151314442816847872L == userId) {
                if (!isLodPlaying) {
                    isLodPlaying = true;
                }
                if (activeId > 0) {
                    unDisplayVideo(activeId);
                } else {
                    onVideoStart();
                }
                displayVideo(userId);
            }
        }
    }

    /**
     * For the fixed id, its stream is dropped and the main view falls back to activeId, or
     * onVideoEnd fires when there is none; any other id goes to videoUnActived, which acts only on
     * the active user.
     */
    @Override
    public void onVideoLeave(long userId) {
        if (9151314442816847872L == userId) {
            unDisplayVideo(userId);
            isLodPlaying = false;
            if (activeId > 0) {
                displayVideo(activeId);
            } else {
                onVideoEnd();
            }
        } else {
            videoUnActived(userId);
        }
    }

    /**
     * Example: with activeId 7, user 9 turning active unsubscribes 7, sets activeId to 9 and
     * displays 9. onVideoStart fires only when neither a share nor the fixed stream is running,
     * and it fires on such a switch as well.
     */
    @Override
    public void onVideoActived(UserInfo userInfo, boolean isActived) {
        if (userInfo != null) {
            if (isActived) {
                if (activeId != 0) {
                    unDisplayVideo(activeId);
                }
                activeId = userInfo.getId();
                displayVideo(activeId);
                if (!isLodPlaying && !isAsPlaying) {
                    onVideoStart();
                }
            } else {
                videoUnActived(userInfo.getId());
            }
        }
    }

    /**
     * Ignores every id except a set activeId. The id is cleared before onVideoEnd, so the subclass
     * already sees no source; onVideoEnd is skipped while a share or the fixed stream still holds
     * the view.
     */
    private void videoUnActived(long userId) {
        if (activeId > 0 && userId == activeId) {
            activeId = 0;
            if (!isLodPlaying && !isAsPlaying) {
                onVideoEnd();
            }
            unDisplayVideo(userId);
        }
    }

    @Override
    public void onVideoDisplay(UserInfo userInfo) {

    }

    @Override
    public void onVideoUndisplay(long userId) {

    }

    /**
     * One frame may reach both views: the user video window first, then the main view under the
     * rules below.
     */
    @Override
    public void onVideoDataRender(long userId, int nWidth, int nHeight, int nFormat, float zoomPercent, byte[] frameData) {
        // Read once into a local, so a setUserVideoView call between the check and the call cannot
        // pass a null view.
        GSVideoView userVideoView = mUserVideoView;
        if (userVideoView != null && userId == userVideoId) {
            userVideoView.onReceiveFrame(frameData, nWidth, nHeight);
        }
        // The main view draws only the source that holds it: none during a share, only the
        // fixed id while isLodPlaying, otherwise only activeId.
        if (!isAsPlaying) {
            if (isNeedVideo) {
                if (isLodPlaying) {
                    if (9151314442816847872L == userId) {
                        if (isRefreshVideo) {
                            renderVideo(userId, nWidth, nHeight, nFormat, zoomPercent, frameData);
                        }
                    }
                } else {
                    if (activeId == userId) {
                        if (isRefreshVideo) {
                            renderVideo(userId, nWidth, nHeight, nFormat, zoomPercent, frameData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the frame bytes and size reach the view; userId, format and zoomPercent are unused.
     */
    private void renderVideo(long userId, int nWidth, int nHeight, int nFormat, float zoomPercent, byte[] frameData) {
        if (mVideoView != null)
        mVideoView.onReceiveFrame(frameData, nWidth, nHeight);
    }

    /**
     * Called by onAsBegin, onVideoJoin and onVideoActived, each under its own condition, as the
     * main view gains a source.
     */
    protected abstract void onVideoStart();

    /**
     * Counterpart of onVideoStart, called by onAsEnd, onVideoLeave and videoUnActived as the main
     * view loses its source.
     */
    protected abstract void onVideoEnd();

    /********
     * 房间回调
     ********/
    @Override
    public void onInit(boolean successed) {
        // On success the audio, share and video callbacks are registered before join is requested;
        // the join result is only logged.
        if (successed) {
            mRtSdk.setAudioCallback(this);
            mRtSdk.setAsCallBack(this);
            mRtSdk.setVideoCallBack(this);
            mRtSdk.join(new OnTaskRet() {
                @Override
                public void onTaskRet(boolean ret, int id, String desc) {
                    RTLog.i("join ret = " + ret);
                }
            });
        } else {
            // A failed init is reported as a join with code -1 and no user, so subclasses handle
            // both cases in onRoomJoin.
            onRoomJoin(-1, null);
        }
    }

    @Override
    public void onRoomJoin(int code, UserInfo userInfo) {

    }

    @Override
    public void onRoomLeave(final int code) {
        // A leave the server starts (the room closed, ejected) clears the sources as leave does, so
        // a later join starts from none.
        isAsPlaying = false;
        isLodPlaying = false;
        activeId = 0;
        isNeedVideo = true;
        // Release runs after the reset, and the subclass learns the leave code only through
        // onRelease once release reports back, whatever its result.
        mRtSdk.release(new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                onRelease(code);
            }
        });
    }

    /**
     * Hook for subclasses; reason is the code given to onRoomLeave, which is 0 when it came from
     * leave's failed task.
     */
    protected void onRelease(int reason) {

    }


    @Override
    public void onRoomReconnecting() {
        // The share and fixed-stream flags are dropped on reconnect, while activeId and
        // isNeedVideo are kept.
        isAsPlaying = false;
        isLodPlaying = false;
    }

    @Override
    public void onRoomLock(boolean isLocked) {

    }

    @Override
    public void onRoomUserJoin(UserInfo userInfo) {

    }

    @Override
    public void onRoomUserUpdate(UserInfo userInfo) {

    }

    @Override
    public void onRoomUserLeave(UserInfo userInfo) {

    }

    @Override
    public void onRoomPublish(State state) {

    }

    @Override
    public void onRoomRecord(State state) {

    }

    @Override
    public void onRoomData(String key, long data) {

    }

    @Override
    public void onChatMode(int i) {

    }

    @Override
    public void onFreeMode(boolean b) {

    }

    @Override
    public void onRoomBroadcastMsg(String s) {

    }

    @Override
    public void onRoomRollcall(int i) {

    }

    @Override
    public void onRoomRollcallAck(long l) {

    }

    @Override
    public void onRoomHandup(long l, String s) {

    }

    @Override
    public void onRoomHanddown(long l) {

    }

    @Override
    public void OnUpgradeNotify(String s) {

    }


    @Override
    public void onAudioSpeakerOpened() {

    }

    @Override
    public void onAudioSpeakerClosed() {

    }

    @Override
    public void onAudioMicOpened() {

    }

    @Override
    public void onAudioMicClosed() {

    }

    @Override
    public void onAudioLevel(int i, long l) {

    }

    @Override
    public void onAudioJoinConfirm(boolean ret) {

    }

    @Override
    public void onAudioMicAvailable(boolean isAvailable) {

    }

    /*****
     * module
     ********/
    protected boolean displayVideo(long userId) {
        // Subscribes only while isNeedVideo holds; the return value is what the SDK call returns,
        // and the task callback does nothing.
        if (mRtSdk != null && isNeedVideo) {
            return mRtSdk.displayVideo(userId, new OnTaskRet() {
                @Override
                public void onTaskRet(boolean ret, int id, String desc) {

                }
            });
        }
        return false;
    }

    protected boolean unDisplayVideo(long userId) {
        // Unlike displayVideo, runs whatever isNeedVideo is, so a source can be unsubscribed even
        // while video is off.
        if (mRtSdk != null) {
            return mRtSdk.unDisplayVideo(userId, new OnTaskRet() {
                @Override
                public void onTaskRet(boolean ret, int id, String desc) {

                }
            });
        }
        return false;
    }

    @Override
    public ServiceType getServiceType() {
        return null;
    }

    @Override
    public void onLottery(byte type, String users) {

    }

    @Override
    public int onSettingQuery(String key, int value) {
        // Setting queries answer 0 or null and setting writes store nothing; subclasses override
        // these to supply real values.
        return 0;
    }

    @Override
    public String onSettingQuery(String key) {
        return null;
    }

    @Override
    public void onSettingSet(String key, String value) {

    }

    @Override
    public void onSettingSet(String key, int value) {

    }
}
