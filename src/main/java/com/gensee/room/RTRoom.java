/*
 * Keeps one process-wide room session built on an IRoutine. initRt or initRTRoom validate the
 * app's IRoomCallBack, create the routine and start its init. The routine then reports back
 * through the IRoomEvent methods here, which update the session state and relay events to that one
 * callback. On a successful OnInit each feature module is created on demand and registered with
 * the routine. Many incoming events run on a single-thread pool, so their changes to userId, join
 * state and the user manager happen in arrival order. cleanData resets the shared session state on
 * leave, reconnect and release.
 */
package com.gensee.room;

import android.content.Context;

import com.gensee.as.AsEventImpl;
import com.gensee.audio.AudioEventImpl;
import com.gensee.callback.IAsCallBack;
import com.gensee.callback.IAudioCallBack;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IHongbaoCallBack;
import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.callback.ILodCallBack;
import com.gensee.callback.IQACallback;
import com.gensee.callback.IRoomCallBack;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.callback.IVideoCallBack;
import com.gensee.callback.IVoteCallBack;
import com.gensee.common.RTSharedPref;
import com.gensee.doc.DocEventImpl;
import com.gensee.heartbeat.GSWork;
import com.gensee.hongbao.HongbaoEventImpl;
import com.gensee.lod.LodEventImpl;
import com.gensee.praise.MedalPraiseEventImpl;
import com.gensee.qa.QaEventImpl;
import com.gensee.routine.ChatEventImpl;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.IRoutine;
import com.gensee.routine.Routine;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.IGSTask;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;
import com.gensee.video.VideoEventImpl;
import com.gensee.vote.VoteEventImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class RTRoom extends AbsModule implements IRTEvent.IRoomEvent {

    private static final String TAG = "RTRoom";

    /**
     * Module fields start null and are filled by their getters on first use. OnInit registers all
     * of them with the routine, and release(OnTaskRet) releases the vote, doc and praise ones.
     */
    private IRTEvent.IChatEvent chatEvent;
    private IRTEvent.IAudioEvent audioEvent;
    private IRTEvent.IVideoEvent videoEvent;
    private IRTEvent.IDocEvent docEvent;
    private IRTEvent.IVoteEvent voteEvent;
    private IRTEvent.ILodEvent lodEvent;
    private IRTEvent.IAsEvent asEvent;
    private IRTEvent.IQaEvent qaEvent;
    /**
     * Kept as its implementation type because the same object serves both the hongbao and the
     * tip-info registration. Unlike the other modules, it is never given setRoomFunc.
     */
    private HongbaoEventImpl hongbaoEvent;
    private IRTEvent.IMedalPraiseEvent medalPraiseEvent;

    private IRoutine routine;
    /**
     * Set once by onSelfJoin when the own user info is known, and cleared on leave, reconnect and
     * release. It stops a second onSelfJoin, and leave() uses it to decide whether a server
     * request is needed.
     */
    private boolean isJoinOK = false;
    /**
     * Written by checkCallback even when the new value is null, and cleared only after the routine
     * release finishes.
     */
    private IRoomCallBack roomCallBack;
    /**
     * Atomic because OnRoomData writes it on the pool thread while isFreeMode() can be read from
     * any caller thread.
     */
    private AtomicBoolean isFreeMode;
    /**
     * Starts at 1 in the constructor, but cleanData resets it to 0. After that only "chat.mode"
     * room data changes it.
     */
    private int nChatMode;
    /**
     * 0 means not joined. It is set from OnRoomJoin on success and reset by cleanData, and
     * setFreeMode, setChatMode, updateName and leave all check it.
     */
    private long userId;

    /**
     * Created only after the routine is created successfully, and shut down after release. Until
     * it exists and after shutdown, postPool drops every task with a warning.
     */
    private ExecutorService mExService;

    /** Publish time: ms accumulated over earlier running spans, and the start of the current one. */
    private long publishElapsed = 0;
    /**
     * Both fields are read and written under the instance lock. publishStart of 0 means no span is
     * running now.
     */
    private long publishStart = 0;

    /**
     * Created lazily by getIns. The private constructor makes getIns the only way to get an
     * instance.
     */
    private static RTRoom ins = null;

    private RTRoom() {
        isFreeMode = new AtomicBoolean(false);
        nChatMode = 1;
        routine = new Routine();
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public  void postPool(Runnable r){
        // The field is copied to a local once, so a concurrent release that nulls mExService
        // cannot slip in between the check and the submit. Tasks run one at a time in submission
        // order.
        ExecutorService s = mExService;
        if (s != null && !s.isShutdown()) {
            s.submit(r);
        }else {
            GenseeLog.w(TAG, "postPool s is null or shutdwn already!");
        }
    }

    public IRTEvent.IChatEvent getChatEvent() {
        // Each module getter follows the same pattern: create on first call, then hand this room
        // to the module through setRoomFunc. Setters and OnInit therefore share one instance per
        // module.
        if (chatEvent == null) {
            chatEvent = new ChatEventImpl();
            ((AbsModule) chatEvent).setRoomFunc(this);
        }

        return chatEvent;
    }

    public IRTEvent.IAudioEvent getAudioEvent() {
        if (audioEvent == null) {
            audioEvent = new AudioEventImpl();
            ((AbsModule) audioEvent).setRoomFunc(this);
        }

        return audioEvent;
    }

    public IRTEvent.IVideoEvent getVideoEvent() {
        if (videoEvent == null) {
            videoEvent = new VideoEventImpl();
            ((AbsModule) videoEvent).setRoomFunc(this);
        }

        return videoEvent;
    }

    public IRTEvent.IDocEvent getDocEvent() {
        if (docEvent == null) {
            docEvent = new DocEventImpl();
            ((AbsModule) docEvent).setRoomFunc(this);
        }

        return docEvent;
    }

    public IRTEvent.IVoteEvent getVoteEvent() {
        if (voteEvent == null) {
            voteEvent = new VoteEventImpl();
            ((AbsModule) voteEvent).setRoomFunc(this);
        }
        return voteEvent;
    }

    public IRTEvent.IAsEvent getAsEvent() {
        if (asEvent == null) {
            asEvent = new AsEventImpl();
            ((AbsModule) asEvent).setRoomFunc(this);
        }

        return asEvent;
    }

    public IRTEvent.ILodEvent getLodEvent() {
        if (lodEvent == null) {
            lodEvent = new LodEventImpl();
            ((AbsModule) lodEvent).setRoomFunc(this);
        }

        return lodEvent;
    }

    public IRTEvent.IQaEvent getQaEvent(){
        if (null == qaEvent){
            qaEvent = new QaEventImpl();
            ((AbsModule) qaEvent).setRoomFunc(this);
        }

        return qaEvent;
    }

    public HongbaoEventImpl getHongbaoEvent() {
        if (null == hongbaoEvent) {
            // The only module built here without setRoomFunc.
            hongbaoEvent = new HongbaoEventImpl();
        }

        return hongbaoEvent;
    }

    public IRTEvent.IMedalPraiseEvent getMedalPraiseEvent() {
        if (null == medalPraiseEvent) {
            medalPraiseEvent = new MedalPraiseEventImpl();
            ((AbsModule) medalPraiseEvent).setRoomFunc(this);
        }

        return medalPraiseEvent;
    }

    public static RTRoom getIns() {
        // Double-checked locking. The outer test skips the lock once the instance exists. The
        // inner test stops a second thread that also saw null from building another instance.
        if (ins == null) {
            synchronized (RTRoom.class) {
                if (ins == null) {
                    ins = new RTRoom();
                }
            }
        }

        return ins;
    }


    /**
     * Every callback setter goes through its module's getter. Setting a callback before init
     * therefore creates the module early, and OnInit later registers that same object.
     */
    public void setAudioCallBack(IAudioCallBack audioCallBack) {
        ((AudioEventImpl) getAudioEvent()).setAudioCallBack(audioCallBack);
    }

    public void setChatCallBack(IChatCallBack chatCallBack) {
        ((ChatEventImpl) getChatEvent()).setChatCallBack(chatCallBack);
    }

    public void setVoteCallBack(IVoteCallBack voteCallBack) {
        ((VoteEventImpl) getVoteEvent()).setVoteCallBack(voteCallBack);
    }

    public void setAsCallBack(IAsCallBack asCallBack) {
        ((AsEventImpl) getAsEvent()).setAsCallBack(asCallBack);
    }

    public void setVideoCallBack(IVideoCallBack videoCallBack) {
        ((VideoEventImpl) getVideoEvent()).setVideoCallBack(videoCallBack);
    }

    public void setLodCallBack(ILodCallBack lodCallBack) {
        ((LodEventImpl) getLodEvent()).setLodCallBack(lodCallBack);
    }

    public void setQACallback(IQACallback callback) {
        ((QaEventImpl) getQaEvent()).setQaCallBack(callback);
    }

    public void setHongbaoCallBack(IHongbaoCallBack callBack) {
        getHongbaoEvent().setHongbaoCallBack(callBack);
    }

    public void setTipInfoCallBack(ITipInfoCallBack callBack) {
        // The tip-info callback is stored on the same object as the hongbao callback.
        getHongbaoEvent().setOnTipInfoCallBack(callBack);
    }

    /**
     * The callback is kept by the praise module; the own praise values are not preset (-2).
     */
    public void setMedalPraiseCallBack(IMedalPraiseCallback callBack) {
        ((MedalPraiseEventImpl) getMedalPraiseEvent()).initMedalPraise(callBack, -2, -2, userId);
    }

    /**
     * Reports the seconds the room has been published (running spans only) through taskRet's id,
     * on the task thread.
     */
    public boolean roomPublishTime(final OnTaskRet taskRet) {
        // The read runs on the GSWork task thread, and the return value says only whether the task
        // was queued. The result is the accumulated spans plus the running one. Example: 90 s
        // published, then paused, then running again for 30 s gives 90000 + 30000 = 120000 ms,
        // reported as 120.
        return GSWork.addTask(new IGSTask() {
            @Override
            public int doTask() {
                long elapsed;
                // Same lock as onPublishState and cleanData, so the two fields are never seen
                // half-updated.
                synchronized (RTRoom.this) {
                    elapsed = publishElapsed + (publishStart > 0 ? System.currentTimeMillis() - publishStart : 0);
                }
                if (taskRet != null) {
                    // Whole seconds in the id argument, truncated: 1999 ms reports 1.
                    taskRet.onTaskRet(true, (int) (elapsed / 1000), "roomPublishTime");
                }
                return 0;
            }
        });
    }

    /**
     * Any state other than S_RUNNING closes the open span. A repeated RUNNING keeps the first
     * start time, so duplicate notifications don't restart the count. A repeated stop does nothing
     * because publishStart is already 0. Example: RUNNING at t=1000, then PAUSE at t=6000, adds
     * 5000 ms.
     */
    private synchronized void onPublishState(byte state) {
        long now = System.currentTimeMillis();
        if (state == State.S_RUNNING.getValue()) {
            if (publishStart == 0) {
                publishStart = now;
            }
        } else if (publishStart > 0) {
            publishElapsed += now - publishStart;
            publishStart = 0;
        }
    }

    /**
     * Hands the room's known live information (title, video logo) to the app again, on the pool.
     */
    public void queryLiveInfo() {
        // Runs on the pool, so it does nothing before init or after release. Stored values reach
        // the app through the same onSettingSet(key, String) that OnSettingSet uses.
        postPool(new Runnable() {
            @Override
            public void run() {
                String[] keys = {"training.class.name", "video.logo.data.png"};
                for (String key : keys) {
                    String value = RTSharedPref.getIns().getString(key, "");
                    // Missing or empty values are skipped, so the app hears only about keys that
                    // hold something.
                    if (roomCallBack != null && !"".equals(value)) {
                        roomCallBack.onSettingSet(key, value);
                    }
                }
            }
        });
    }

    public boolean isAsPlaying() {
        return getAsEvent().isAsPlaying();
    }

    public boolean isPrivateClass() {
        // Private only when the stored int is exactly 1. A missing key reads as 0.
        return RTSharedPref.getIns().getInt("training.class.type", 0) == 1;
    }

    public boolean isFreeMode() {
        return isFreeMode.get();
    }

    /**
     * Only sends a request. The local flag changes when the matching "class.mode" data comes back
     * in OnRoomData. The call quietly does nothing when not joined, when the value is unchanged,
     * when the own user info is missing, or when the user is neither host nor panelist.
     */
    public void setFreeMode(boolean isFreeMode) {
        if (userId == 0) {
            return;
        }

        if (isFreeMode == isFreeMode()) {
            return;
        }

        UserInfo self = UserManager.getIns().getMyUserInfo();
        if (self == null) {
            return;
        }

        if (self.IsHost() || self.IsPanelist()) {
            // Encodes true as 1 and false as 0, which OnRoomData decodes with value != 0.
            routine.roomSetData("class.mode", isFreeMode ? 1 : 0, null);
        }
    }

    public int getChatMode() {
        return nChatMode;
    }

    @Override
    public IRoutine getRoutine() {
        return this.routine;
    }

    /**
     * Returns false without touching the routine when the callback check fails. Otherwise it
     * returns whether routine creation started. The outcome arrives later in onRTRoutineCreate,
     * and onInit(true) reaches the app only through OnInit.
     */
    public boolean initRt(String logFileName, final String launchCode, IRoomCallBack roomCallBack) {
        if (!checkCallback(roomCallBack)) {
            return false;
        }

        return routine.createRTRoutine(logFileName, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                onRTRoutineCreate(ret, launchCode);
            }
        });
    }

    /**
     * On success the executor is created before the routine gets this room as its event sink.
     * Otherwise events arriving right after setRoomEvent would be dropped by postPool.
     */
    private void onRTRoutineCreate(boolean isSuccess, String launchCode) {
        if (isSuccess) {
            initExecutor();
            routine.setRoomEvent(this);
            routine.init(launchCode, null);
        }

        // isSuccess is false here, so the app is told onInit(false) straight away.
        if (!isSuccess && roomCallBack != null) {
            roomCallBack.onInit(isSuccess);
        }
    }

    private void initExecutor() {
        // An existing executor is reused. After release nulls it, the next init creates a fresh
        // one.
        if (mExService == null) {
            mExService = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Same flow as initRt but uses initWithParam with the ini string. That call's failure is
     * reported here, while its success is left to OnInit. The captured parameter is used for these
     * reports rather than the field.
     */
    public boolean initRTRoom(String logFileName, final String ini, final IRoomCallBack roomCallBack) {
        if (!checkCallback(roomCallBack)) {
            return false;
        }

        return routine.createRTRoutine(logFileName, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                if (ret) {
                    initExecutor();
                    routine.setRoomEvent(RTRoom.this);
                    routine.initWithParam(ini, new OnTaskRet() {
                        @Override
                        public void onTaskRet(boolean ret, int id, String desc) {
                            if (roomCallBack != null && !ret) {
                                roomCallBack.onInit(false);
                            }
                        }
                    });
                } else {
                    if (roomCallBack != null) {
                        roomCallBack.onInit(false);
                    }
                }
            }
        });
    }


    private boolean checkCallback(IRoomCallBack roomCallBack) {
        // Stored before the null test, so passing null also drops any earlier callback. A null
        // callback fails silently. A null context fails with onInit(false).
        this.roomCallBack = roomCallBack;

        if (roomCallBack == null) {
            return false;
        }

        Context context = roomCallBack.onGetContext();
        if (context == null) {
            roomCallBack.onInit(false);
            return false;
        }

        // The preference store and doc page cache are prepared from the app's context before any
        // routine work, since the rest of the class reads settings through RTSharedPref.getIns().
        RTSharedPref.initPref(context);

        DocEventImpl.initPageCachDir(context);

        return true;
    }

    /**
     * Returns false only when the join request could not be sent, and then the app gets
     * onRoomJoin(1, null) right away without taskRet. A request that is sent but fails later also
     * yields onRoomJoin(1, null) and then taskRet. Success is reported through OnRoomJoin instead.
     */
    public boolean join(final OnTaskRet taskRet) {
        boolean isSendMsgOk = true;
        boolean ret = routine.join(new OnTaskRet() {
            @Override
            public void onTaskRet(boolean ret, int id, String desc) {
                if (!ret && roomCallBack != null) {
                    roomCallBack.onRoomJoin(1, null);
                }

                if (taskRet != null) {
                    taskRet.onTaskRet(ret, id, desc);
                }
            }
        });

        if (!ret) {
            isSendMsgOk = false;
            if (roomCallBack != null) {
                roomCallBack.onRoomJoin(1, null);
            }

        }
        return isSendMsgOk;

    }

    /**
     * Fallback timer for leave. OnRoomLeave cancels it when the leave is confirmed.
     */
    private Timer exitTimer;

    public boolean leave(boolean isClose, final OnTaskRet taskRet) {
        boolean isSendOk = false;
        // Any pending fallback from an earlier leave is cancelled so it cannot fire on top of this
        // one.
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }

        GenseeLog.d(TAG, "leave isClose = " + isClose + " isJoinOk = " + isJoinOK + " userId = " + userId);
        // When not joined, no server request is made. The app gets onRoomLeave(0) directly, or
        // taskRet(false, 1, "leave") when there is no room callback, and the method returns true.
        // State is not cleared on this path.
        if (!isJoinOK || userId == 0) {
            if (roomCallBack != null) {
                roomCallBack.onRoomLeave(0);
            } else {
                if (taskRet != null) {
                    taskRet.onTaskRet(false, 1, "leave");
                }
            }
            isSendOk = true;
        } else {
            if (routine != null) {
                exitTimer = new Timer();
                TimerTask mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        GenseeLog.d(TAG, "leave timer time out");
                        OnRoomLeave(0);
                    }
                };
                // After 15000 ms without a confirmed leave, the timer thread calls OnRoomLeave(0)
                // itself, so the app still sees the leave and the state is still cleared.
                exitTimer.schedule(mTimerTask, 15000);
                // Only a host may close the room. For anyone else the request is downgraded to a
                // plain leave.
                if (!UserManager.getIns().isHost()) {
                    isClose = false;
                }
                // Returns whether the leave request was sent. A failed request tells the app
                // onRoomLeave(0) at once.
                isSendOk = routine.leave(isClose, new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean ret, int id, String desc) {
                        GenseeLog.d(TAG, "leave OnTaskRet ret = " + ret + " id = " + id);
                        if (!ret && roomCallBack != null) {
                            roomCallBack.onRoomLeave(0);
                        }

                        if (taskRet != null) {
                            taskRet.onTaskRet(ret, id, desc);
                        }
                    }
                });
            }
        }

        return isSendOk;
    }

    public static void loadLibrarys() {
        Routine.loadLibrarys();
    }

    @Override
    public void OnInit(boolean isOk) {
        GenseeLog.d(TAG, "OnInit isOk " + isOk);
        // Modules are registered only on success, and before the app's onInit, so they are wired
        // by the time the app is told. The hongbao object is registered twice: as the hongbao sink
        // and as the tip-info sink.
        if (isOk) {
            routine.setChatEvent(getChatEvent());
            routine.setAuidoEvent(getAudioEvent());
            routine.setVideoEvent(getVideoEvent());
            routine.setDocEvent(getDocEvent());
            routine.setVoteEvent(getVoteEvent());
            routine.setLodEvent(getLodEvent());
            routine.setAsEvent(getAsEvent());
            routine.setQaEvent(getQaEvent());
            routine.setHongbaoEvent(getHongbaoEvent());
            routine.setTipInfoEvent(getHongbaoEvent());
            routine.setMedalPraiseEvent(getMedalPraiseEvent());
        }

        if (roomCallBack != null) {
            roomCallBack.onInit(isOk);
        }
    }

    @Override
    public void OnRoomJoin(final int result, final long myUserId,
                           boolean svrFailover) {
        GenseeLog.d(TAG, "OnRoomJoin result " + result + " myUserId = " + myUserId);
        // Runs on the pool so userId is written in order with the user join and leave events. A
        // result of 0 is success. Any other result goes to the app with a null user.
        postPool(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    userId = myUserId;
                    // If the routine has no own user info yet, onSelfJoin waits. A later
                    // OnRoomUserJoin carrying the own id then completes the join.
                    onSelfJoin(routine.getMyUserInfo());
                    ((AbsModule) getAudioEvent()).setUserId(myUserId);
                } else {
                    if (roomCallBack != null) {
                        roomCallBack.onRoomJoin(result, null);
                    }
                }
            }
        });
    }

    private void onSelfJoin(UserInfo info) {
        // Both OnRoomJoin and OnRoomUserJoin can reach here. Only the first call with non-null
        // info takes effect, and it registers the own user in UserManager before telling the app.
        if (info == null || isJoinOK) {
            return;
        }

        isJoinOK = true;
        UserManager.getIns().userJoin(info, userId);
        if (roomCallBack != null) {
            roomCallBack.onRoomJoin(0, info);
        }
    }

    @Override
    public void OnRoomLeave(final int reason) {
        // Reached from the server or from the leave fallback timer, on the caller's thread rather
        // than the pool. Cancelling the timer here stops a second OnRoomLeave.
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }

        GenseeLog.d(TAG, "OnRoomLeave reason " + reason + " roomCallBack = " + roomCallBack);
        // State is cleared before the app is notified, so inside onRoomLeave the room already
        // reads as not joined.
        isJoinOK = false;
        cleanData();
        onLeave(reason);
    }

    private void onLeave(final int reason) {
        if (roomCallBack != null) {
            roomCallBack.onRoomLeave(reason);
        }
    }

    @Override
    public void OnRoomReconnecting() {
        GenseeLog.d(TAG, "OnRoomReconnecting");
        // Clears session state like a leave but keeps the callback and executor. Because isJoinOK
        // is false again, the next successful OnRoomJoin runs onSelfJoin again.
        isJoinOK = false;
        cleanData();
        if (roomCallBack != null) {
            roomCallBack.onRoomReconnecting();
        }
    }

    @Override
    public void OnRoomLock(final boolean locked) {
        GenseeLog.d(TAG, "OnRoomLock locked = " + locked);
        if (roomCallBack != null) {
            roomCallBack.onRoomLock(locked);
        }
    }

    @Override
    public void OnRoomPublish(final State s) {
        GenseeLog.d(TAG, "OnRoomPublish s = " + s.getValue());
        // Time tracking is updated before the app hears of the new state.
        onPublishState(s.getValue());
        if (roomCallBack != null) {
            roomCallBack.onRoomPublish(s);
        }
    }

    @Override
    public void OnRoomRecord(final State s) {
        GenseeLog.d(TAG, "OnRoomRecord s = " + s.getValue());
        if (roomCallBack != null) {
            roomCallBack.onRoomRecord(s);
        }
    }

    @Override
    public void OnRoomData(final String key, final long value) {
        GenseeLog.d(TAG, "OnRoomData key = " + key + " value = " + value);
        // Three branches. "chat.mode" is cast to int and stored. "class.mode" sets free mode from
        // any nonzero value, and entering free mode also sends roomHanddown(false). Every other
        // key goes to the audio module with the own userId and then to the app. The two handled
        // keys never reach the app's onRoomData.
        postPool(new Runnable() {
            @Override
            public void run() {
                if ("chat.mode".equals(key)) {
                    nChatMode = (int) value;
                    if (roomCallBack != null) {
                        roomCallBack.onChatMode(nChatMode);
                    }
                } else if ("class.mode".equals(key)) {
                    isFreeMode.set(value != 0);
                    if (isFreeMode.get()) {
                        routine.roomHanddown(false, null);
                    }

                    if (roomCallBack != null) {
                        roomCallBack.onFreeMode(isFreeMode.get());
                    }
                } else {
                    ((AbsModule) getAudioEvent()).onRoomData(key, value, userId);
                    if (roomCallBack != null) {
                        roomCallBack.onRoomData(key, value);
                    }
                }
            }
        });
    }

    @Override
    public void OnRoomUserJoin(final UserInfo user) {
        postPool(new Runnable() {
            @Override
            public void run() {
                // The own id goes through onSelfJoin, which also registers the user. Anyone else
                // is registered directly. The app gets onRoomUserJoin for every user, including
                // itself.
                if (user != null && user.getId() == userId) {
                    onSelfJoin(user);
                } else {
                    UserManager.getIns().userJoin(user, userId);
                }

                if (roomCallBack != null) {
                    roomCallBack.onRoomUserJoin(user);
                }
            }
        });
    }

    @Override
    public void OnRoomUserUpdate(final UserInfo user, final int updateFlag) {
        postPool(new Runnable() {
            @Override
            public void run() {
                UserManager.getIns().userUpdate(user, updateFlag);
                if (roomCallBack != null) {
                    roomCallBack.onRoomUserUpdate(user);
                }
            }
        });
    }

    @Override
    public void OnRoomUserLeave(final long userId) {
        // The parameter shadows the userId field.
        postPool(new Runnable() {
            @Override
            public void run() {
                // The info is fetched before removal so it can still be handed to the app. Ids
                // that UserManager does not know are ignored, and the app is not told about them.
                UserInfo userInfo = UserManager.getIns().getUserByUserId(userId);
                if (userInfo != null) {
                    UserManager.getIns().userLeave(userId);

                    if (roomCallBack != null) {
                        roomCallBack.onRoomUserLeave(userInfo);
                    }
                }
            }
        });
    }

    @Override
    public void OnRoomWebLayoutChange(int webLayout) {
    }

    @Override
    public void OnRoomPushUserQuantity2WebChange(boolean bPush) {
    }

    @Override
    public void OnRoomPushUserList2WebChange(boolean bPush) {
    }

    @Override
    public void OnRoomBroadcastMsg(final String msg) {
        GenseeLog.d(TAG, "OnRoomBroadcastMsg msg = " + msg);
        if (roomCallBack != null) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    roomCallBack.onRoomBroadcastMsg(msg);
                }
            });
        }
    }

    @Override
    public void OnRoomRollcall(final int timeout) {
        GenseeLog.d(TAG, "OnRoomRollcall timeout = " + timeout);
        if (roomCallBack != null) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    roomCallBack.onRoomRollcall(timeout);
                }
            });
        }
    }

    @Override
    public void OnRoomRollcallAck(final long userId) {
        GenseeLog.d(TAG, "OnRoomRollcallAck userId = " + userId);
        if (roomCallBack != null) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    roomCallBack.onRoomRollcallAck(userId);
                }
            });
        }
    }

    @Override
    public void OnRoomHandup(final long userId, final String data) {
        GenseeLog.d(TAG, "OnRoomHandup userId = " + userId + " data = " + data);
        if (roomCallBack != null) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    roomCallBack.onRoomHandup(userId, data);
                }
            });
        }
    }

    @Override
    public void OnRoomHanddown(final long userId) {
        GenseeLog.d(TAG, "OnRoomHanddown userId = " + userId);
        if (roomCallBack != null) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    roomCallBack.onRoomHanddown(userId);
                }
            });
        }
    }

    @Override
    public void OnRoomSendLog() {
        // Only when logging is initialised. The current log is zipped and the diagnostic report
        // uploaded on the pool, off the calling thread.
        if (GenseeLog.isInited()) {
            postPool(new Runnable() {
                @Override
                public void run() {
                    GenseeLog.zipFile(true);
                    reportDiagonse("Android RTSDK Diagonse", false, true);
                }
            });
        }

        GenseeLog.d(TAG, "OnRoomSendLog");
    }

    @Override
    public int OnSettingQuery(String key, int val) {
        GenseeLog.d(TAG, "OnSettingQuery INT key = " + key);
        // The app's answer wins unless it is 0. A 0, or no app callback, falls back to built-in
        // defaults for three video keys, and to 0 for other keys.
        int defValue = 0;
        if (roomCallBack != null) {
            defValue = roomCallBack.onSettingQuery(key, val);
        }

        if (defValue == 0) {
            if ("save.video.height".equals(key)) {
                defValue = 240;
            } else if ("save.video.width".equals(key)) {
                defValue = 320;
            } else if ("save.video.fps".equals(key)) {
                defValue = 15;
            }
        }
        // A stored value overrides everything, because the computed value is only the default for
        // getInt. Example: the app returns 0 for "save.video.width" and nothing is stored, giving
        // 320. With 640 stored, the result is 640, even over a nonzero app answer.
        return RTSharedPref.getIns().getInt(key, defValue);
    }

    @Override
    public String OnSettingQuery(String key) {
        GenseeLog.d(TAG, "OnSettingQuery STRING key = " + key);
        String s = null;
        // A non-empty string from the app wins. Otherwise the stored value is used, or "" when
        // nothing is stored.
        if (roomCallBack != null) {
            s = roomCallBack.onSettingQuery(key);
            if (s != null && !"".equals(s)) {
                return s;
            }
        }
        s = RTSharedPref.getIns().getString(key, "");
        return s;
    }

    @Override
    public boolean OnSettingSet(String key, int val) {
        GenseeLog.d(TAG, "OnSettingSet INT  key = " + key + " val = " + val);
        // The app is notified before the value is stored. The return value reflects only whether
        // the store write succeeded.
        if (roomCallBack != null) {
            roomCallBack.onSettingSet(key, val);
        }
        boolean ret = RTSharedPref.getIns().putInt(key, val);
        return ret;
    }

    @Override
    public boolean OnSettingSet(String key, String val) {
        GenseeLog.d(TAG, "OnSettingSet STRING key = " + key + " val = " + val);
        if (roomCallBack != null) {
            roomCallBack.onSettingSet(key, val);
        }
        boolean ret = RTSharedPref.getIns().putString(key, val);
        return ret;
    }

    @Override
    public void OnUpgradeNotify(String downloadUrl) {
        GenseeLog.d(TAG, "OnUpgradeNotify downloadUrl = " + downloadUrl);
        if (roomCallBack != null) {
            roomCallBack.OnUpgradeNotify(downloadUrl);
        }
    }

    @Override
    public void OnNetworkReport(byte level) {
        GenseeLog.d(TAG, "OnNetworkReport level = " + level);
        if (roomCallBack != null) {
            roomCallBack.onNetworkReport(level);
        }
    }

    @Override
    protected String onGetLogTag() {
        return TAG;
    }

    @Override
    public void release() {
        ((AbsModule) getVoteEvent()).release();
        routine.routineRelease(null);
    }

    public void release(final OnTaskRet taskRet) {
        // Preferences and session state are cleared immediately. The executor, callback and
        // modules are torn down only once the routine reports release done, and taskRet comes
        // last.
        RTSharedPref.getIns().clear();
        isJoinOK = false;
        cleanData();
        routine.routineRelease(new OnTaskRet() {
            @Override
            public void onTaskRet(boolean arg0, int arg1, String arg2) {
                // mExService is nulled before shutdown, so postPool stops accepting tasks from
                // this point.
                ExecutorService s = mExService;
                mExService = null;
                if (s != null) {
                    s.shutdown();
                }

                roomCallBack = null;

                ((AbsModule) getVoteEvent()).release();
                ((AbsModule) getDocEvent()).release();
                ((AbsModule) getMedalPraiseEvent()).release();

                if (taskRet != null) {
                    taskRet.onTaskRet(arg0, arg1, arg2);
                }
            }
        });
    }

    public boolean updateName(String name, final OnTaskRet taskRet) {
        // Requires a joined user. Otherwise it returns false without sending anything.
        if (userId != 0) {
            return routine.roomRename(userId, name, taskRet);
        }

        return false;
    }

    /**
     * Mirrors setFreeMode. The local mode changes only when "chat.mode" comes back through
     * OnRoomData.
     */
    public void setChatMode(int nChatMode) {
        if (userId == 0) {
            return;
        }

        if (nChatMode == this.nChatMode) {
            return;
        }

        UserInfo self = UserManager.getIns().getMyUserInfo();
        if (self == null) {
            return;
        }

        if (self.IsHost() || self.IsPanelist()) {
            routine.roomSetData("chat.mode", nChatMode, null);
        }
    }

    public boolean ejectUser(long userId, boolean isForbidIp, final OnTaskRet taskRet) {
        // Only a host or panelist sends the eject request. Anyone else gets false. The parameter
        // shadows the userId field.
        if (UserManager.getIns().isHost() || UserManager.getIns().isPanlist()) {
            return routine.roomEjectUser(userId, isForbidIp, taskRet);
        }
        return false;
    }

    public boolean roomPublish(byte state, final OnTaskRet taskRet) {
        // Returns whether the request was sent. The resulting state arrives through OnRoomPublish.
        return routine.roomPublish(state, taskRet);
    }

    public boolean roomRecord(byte state, final OnTaskRet taskRet) {
        return routine.roomRecord(state, taskRet);
    }


    public String reportDiagonse(String desc, boolean bOnlyReportStack,
                                 boolean isZipCurLog) {
        // Upload endpoints and session ids come from stored settings. Missing values become "" or
        // 0, so a missing site id is sent as "0". Ids go in the property map, while the user name
        // and description go in the text map. The result is whatever GenseeLog.reportDiagonse
        // returns.
        String uploadUrl = RTSharedPref.getIns().getString("diagnose.upload.url", "");
        String webApiUrl = RTSharedPref.getIns().getString("web.api.url", "");
        int siteId = RTSharedPref.getIns().getInt("site.id", 0);
        String userid = RTSharedPref.getIns().getString("training.user.my.id", "");
        String confid = RTSharedPref.getIns().getString("training.class.id", "");
        String userName = RTSharedPref.getIns().getString("training.user.my.name", "");

        Map<String, String> propertyList = new HashMap<String, String>();
        propertyList.put("siteid", siteId + "");
        propertyList.put("userid", "" + userid + "");
        propertyList.put("confid", confid + "");

        Map<String, String> textList = new HashMap<String, String>();
        textList.put("username", userName);
        textList.put("desc", desc);
        return GenseeLog.reportDiagonse(uploadUrl, webApiUrl, propertyList, textList, bOnlyReportStack, isZipCurLog);
    }

    @Override
    public void OnLottery(final byte type, final String sUserlist) {
        GenseeLog.i("OnLottery type = " + type + " : sUserlist = " + sUserlist);
        if (roomCallBack != null) {
            roomCallBack.onLottery(type, sUserlist);
        }
    }

    private void cleanData() {
        // userId is reset first, so the methods gated on it treat the room as left. The publish
        // fields are reset under the same lock their readers use. The chat mode goes to 0 here,
        // not back to the constructor's 1.
        userId = 0;
        synchronized (this) {
            publishElapsed = 0;
            publishStart = 0;
        }
        nChatMode = 0;
        isFreeMode.set(false);
        ((DocEventImpl) getDocEvent()).cleanData();
        UserManager.getIns().clear();
    }
}
