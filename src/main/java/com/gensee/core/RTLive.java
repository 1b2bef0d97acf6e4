/*
 * Singleton that runs one room session at a time through the status field: beginJoin moves it from
 * idle to joining, a successful onRoomJoin to joined, leave to leaving, and onRelease or a release
 * callback back to idle. beginJoin resets the per-room state. Title, attendees and publish state
 * stay readable after leaving until the next join. Most listeners occupy one slot each and are
 * replaced by their setter; only the user-count listeners form a set. Feature switches are read
 * from RTSharedPref, which the engine's setting callbacks fill.
 */
package com.gensee.core;

import android.content.Context;
import android.os.Handler;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.callback.IChatCallBack;
import com.gensee.callback.IHongbaoCallBack;
import com.gensee.callback.IMedalPraiseCallback;
import com.gensee.callback.IQACallback;
import com.gensee.callback.IVoteCallBack;
import com.gensee.common.GenseeConfig;
import com.gensee.common.RTSharedPref;
import com.gensee.common.ServiceType;
import com.gensee.entity.LoginResEntity;
import com.gensee.net.RtComp;
import com.gensee.room.RTRoom;
import com.gensee.room.RtSimpleImpl;
import com.gensee.routine.IDCInfo;
import com.gensee.routine.LiveodItem;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.smallclass.VideoGroupManager;
import com.gensee.smallclass.VideosManager;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.rx.RxNotify;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.video.VideoEventImpl;
import com.gensee.view.ILocalVideoView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's facade over the room engine. It joins and leaves through RtSimpleImpl and turns the
 * engine callbacks into Handler messages for the screen given to initResource:
 * 1000 join result (Integer: 0 ok, a JoinResult code, or 1011 for a panelist), 1004/1005 own hand
 * up/down, 1006 title (String), 1007 publish state (Byte), 1008 left (Integer reason),
 * 1009 reconnecting, 1012/1018 link start result (host / viewer), 1017 own chat mute changed,
 * 2000/2001 video start/end, 2002/2003 own camera closed/opened, 3000/3001/3002 own mic
 * opened/closed/level (Integer), 5000 close the popup, 6005 host role lost, 7000 LOD item
 * (LiveodItem), 8000/8001 someone else's screen share started/ended.
 */
public class RTLive extends RtSimpleImpl {
    private static final String TAG = "RTLive";

    /**
     * Session phases kept in status. Joining also covers a reconnect, and only idle lets a new
     * join start.
     */
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_JOINING = 2;
    public static final int STATUS_JOINED = 3;
    public static final int STATUS_LEAVING = 4;

    /** Join result for a user whose role is panelist; the app does not serve that role. */
    public static final int JR_PANELIST = 1011;

    /** Room settings (OnSettingSet) that switch features on; 1 on, 0 off. */
    public static final String KEY_TITLE = "training.class.name";
    /**
     * This setting carries text, not 1/0: onSettingSet passes it to onVideoLogoDataPng, and
     * isHaveVideoLogo only checks that the stored text is non-empty.
     */
    public static final String KEY_VIDEO_LOGO = "video.logo.data.png";
    public static final String KEY_DASHANG = "live.dashang.enable";
    public static final String KEY_DASHANG_ALIPAY = "live.dashang.alipay";
    public static final String KEY_HONGBAO = "live.hongbao.enable";
    public static final String KEY_BARRAGE = "live.barrage.enable";
    public static final String KEY_DOC_LABEL = "live.doclabel.enable";
    /**
     * Its onRoomData value is the user id on the rostrum, and 0 means nobody. The asker key below
     * is matched as a prefix, so every key starting with it goes to VideosManager.
     */
    public static final String KEY_ROSTRUM = "user.rostrum";
    private static final String KEY_ASKER = "user.asker";

    /**
     * Each listener interface has one slot here; a second setter call replaces the first listener,
     * and null turns the event off.
     */
    public interface OnLotteryListener {
        void onLottery(byte type, String users);
    }

    public interface OnRollcallListener {
        void onRollcall(int timeout);
    }

    public interface OnUpgradeListener {
        void onUpgradeApp(String downloadUrl);
    }

    public interface OnDashangEnableListener {
        void onDashangEnable(boolean enable);

        void onDashangAlipay(boolean enable);
    }

    public interface OnQaImplListener {
        void onRoomReconnection();
    }

    public interface OnUserLeaveListener {
        void onUserLeave(UserInfo userInfo);
    }

    public interface OnUserCountChangeListener {
        void onUserCountChange(String userCount);
    }

    public interface OnNetworkReportListener {
        void onNetworkReport(byte level);
    }

    public interface OnVideoListener {
        void onVideoCameraOpen();

        void onVideoLogoDataPng(String png);

        void onAvJoinAndPublishState(int publishState, boolean isShowStart, boolean isShowLoading);
    }

    private static RTLive ins;

    /**
     * When there is an application context, that is kept, so the singleton holds no screen context
     * once the screen closes.
     */
    private Context mContext;
    /**
     * Replaced by every initResource call. Messages sent while it is null are dropped and only
     * logged.
     */
    private Handler mHandler;
    private volatile int status = STATUS_IDLE;
    /**
     * True during a link start. onInit then releases the engine after reading the user's role
     * instead of completing the join, and initResource skips its replay.
     */
    private boolean isWebStartup = false;
    private volatile boolean isReconnecting = false;
    private boolean bInitHostJoin = false;
    private boolean isAppBackGround = false;
    /**
     * Set when background play pauses sound. While it is set, the end of a phone call does not
     * reopen the speaker; reOpenSpeaker and beginJoin clear it.
     */
    private boolean isSpeakerPaused = false;
    private boolean isFlashOn = false;
    private boolean isQaEnable = false;

    /**
     * Byte value of a State. S_NONE after each beginJoin, and not reset on release, so isLiveStart
     * and isLivePause still answer after leaving.
     */
    private volatile byte publishState = State.S_NONE.getValue();
    private volatile boolean isVideoStart = false;
    private volatile boolean isCameraOpen = false;
    private volatile boolean isMicOpen = false;
    private volatile boolean isSelfVideoActived = false;
    private volatile boolean isLodPlaying = false;
    private volatile long rostrumId = 0;
    /**
     * Remembered at onAsBegin because onAsEnd carries no id and must still tell whether the share
     * that ended was the user's own.
     */
    private volatile long asOwnerId = 0;
    /**
     * Wall-clock milliseconds of the last mic open; it is not reset when the mic closes.
     */
    private long speekStart = 0;
    private String roomTitle = "";
    private String liveStartedTime = "";
    /**
     * Ids of other users added on each join and never removed on their leave, so its size counts
     * distinct users seen. It is guarded by its own lock.
     */
    private final Set<Long> attendees = new HashSet<Long>();
    /** Role and chat-mute bit of the self user as last seen; UserInfo objects are updated in place. */
    private volatile int selfRole = 0;
    /**
     * Compared with every self update so that 1017 goes out only when the mute bit actually
     * changes.
     */
    private volatile boolean selfChatMute = false;

    private OnLotteryListener onLotteryListener;
    private OnRollcallListener onRollcallListener;
    private OnUpgradeListener onUpgradeListener;
    private OnDashangEnableListener onDashangEnableListener;
    private OnQaImplListener onQaImplListener;
    private OnUserLeaveListener onUserLeaveListener;
    private OnVideoListener onVideoListener;
    private OnNetworkReportListener onNetworkReportListener;
    /**
     * A set, so adding the same listener twice still calls it once. notifyUserCount copies it
     * under the lock and calls the copy outside it.
     */
    private final Set<OnUserCountChangeListener> userCountListeners = new HashSet<OnUserCountChangeListener>();
    private final RxNotify rxNotify = new RxNotify();

    private RTLive() {
    }

    public static synchronized RTLive getIns() {
        if (ins == null) {
            ins = new RTLive();
        }
        return ins;
    }

    /**
     * Sets the context and the Handler that receives the UI messages. A screen that comes back
     * while the room is joined gets the join result, title and publish state again.
     */
    public void initResource(Context context, Handler handler) {
        // A null context leaves mContext null, so getLogFile returns "" and onGetContext returns
        // null until a later call.
        mContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        mHandler = handler;
        if (mContext != null) {
            // RTSharedPref attaches its store only on the first call that gives a context; later
            // calls change nothing there.
            RTSharedPref.initPref(mContext);
        }
        // A screen that comes back while joined gets 1000, 1006 and 1007 again, so it can rebuild
        // its state without a new join. A link start is skipped, because its screen expects 1012
        // or 1018.
        if (status == STATUS_JOINED && !isWebStartup) {
            sendMessage(1000, 0);
            sendMessage(1006, getRoomTitle());
            sendMessage(1007, publishState);
        }
    }

    /**
     * The handler is read into a local once, so an initResource that swaps it from another thread
     * cannot come between the null check and the send.
     */
    private void sendMessage(int what, Object obj) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        } else {
            GenseeLog.w(TAG, "message " + what + " dropped, no handler");
        }
    }

    /* ---------------------------------- join / leave ---------------------------------- */

    public int getStatus() {
        return status;
    }

    /**
     * Also clears isWebStartup, so the next onInit takes the normal join path.
     */
    public void setIdleStatus() {
        status = STATUS_IDLE;
        isWebStartup = false;
    }

    public boolean isJoin() {
        return status == STATUS_JOINED;
    }

    public boolean isReconnecting() {
        return isReconnecting;
    }

    private String getLogFile() {
        if (mContext == null) {
            return "";
        }
        return FileUtil.getCachDir(mContext, "log") + File.separator + "rtsdk.log";
    }

    /**
     * A join is accepted only from idle; while joining, joined or leaving it is logged and
     * refused. State is reset before the engine is called, so callbacks of the new session never
     * see values from the last one.
     */
    private boolean beginJoin() {
        if (status != STATUS_IDLE) {
            GenseeLog.w(TAG, "join ignored, status = " + status);
            return false;
        }
        status = STATUS_JOINING;
        resetRoomState();
        return true;
    }

    public void joinWithLaunchCode(String launchCode) {
        if (beginJoin()) {
            isWebStartup = false;
            // a launch code join has no site login; the one of an earlier join is another room's
            GenseeConfig.getIns().setLoginResEntity(null);
            // Calls the superclass overload that takes the log file path as well.
            joinWithLaunchCode(getLogFile(), launchCode);
        }
    }

    public void joinWithParam(String ini) {
        if (beginJoin()) {
            isWebStartup = false;
            joinWithParam(getLogFile(), ini);
        }
    }

    /**
     * Joins with the INI text built from a site login result; the result is kept for the modules
     * that need the login (event upload, reward).
     */
    public void joinWithWebApi(LoginResEntity loginResEntity) {
        // The login is stored before joinWithParam checks the status, so it replaces the stored
        // one even when the join is then refused.
        GenseeConfig.getIns().setLoginResEntity(loginResEntity);
        joinWithParam(RtComp.converToIni(loginResEntity));
    }

    /**
     * Link start: the engine is initialised with the launch code only to learn who the user is.
     * It is then released and the link screen gets 1012 (host, opens the publisher room),
     * 1018 (viewer room) or 1000 with the refusal code; the room screen joins afterwards.
     */
    public void joinWithWebStartup(String launchCode) {
        // An empty launch code is reported to the screen as a parameter error at once, without
        // touching status.
        if (StringUtil.isEmpty(launchCode)) {
            sendMessage(1000, JR_ERROR_GETPARAM);
            return;
        }
        if (beginJoin()) {
            isWebStartup = true;
            joinWithLaunchCode(getLogFile(), launchCode);
        }
    }

    @Override
    public void leave(boolean needWait) {
        // With nothing joined the engine is not called, and the screen still gets 1008 with the
        // normal reason so it can close.
        if (status == STATUS_IDLE) {
            // Nothing joined: the screen is told at once so it can close.
            sendMessage(1008, LR_NORMAL);
            return;
        }
        // Leaving is set before the engine call, so beginJoin refuses a new join until onRelease
        // returns the status to idle.
        status = STATUS_LEAVING;
        super.leave(needWait);
    }

    /** The chat receiver, which also gets the chat mode and broadcast messages. */
    private IChatCallBack chatCallBack;

    @Override
    public void onInit(boolean successed) {
        GenseeLog.d(TAG, "onInit " + successed + " webStartup = " + isWebStartup);
        // In a link start the engine is initialised only to read the user's role. The superclass
        // onInit is never reached, so the room is not joined.
        if (isWebStartup) {
            int result = JR_ERROR_GETPARAM;
            if (successed) {
                UserInfo self = RTRoom.getIns().getRoutine().getMyUserInfo();
                if (self != null) {
                    // Worked cases: panelist but neither host nor presenter gives 1011; host gives
                    // 1012; any other user gives 1018; a failed init or an unknown self keeps
                    // JR_ERROR_GETPARAM.
                    result = isPanelistOnly(self) ? JR_PANELIST : (self.IsHost() ? 1012 : 1018);
                }
            }
            final int webResult = result;
            // The result is sent only from the release callback, after setIdleStatus, so the
            // screen opened by 1012 or 1018 can start its own join straight away.
            getRtSdk().release(new OnTaskRet() {
                @Override
                public void onTaskRet(boolean ret, int id, String desc) {
                    setIdleStatus();
                    if (webResult == 1012 || webResult == 1018) {
                        sendMessage(webResult, null);
                    } else {
                        sendMessage(1000, webResult);
                    }
                }
            });
            return;
        }
        if (successed) {
            // The live-on-demand receiver is registered only after a successful init, and before
            // the superclass continues the join.
            getRtSdk().setLodCallBack(this);
        }
        super.onInit(successed);
    }

    @Override
    public void onJoin(boolean ret) {
        GenseeLog.d(TAG, "onJoin " + ret);
        // A refused join goes through onRoomJoin with JR_ERROR, so it gets the same 1000 message
        // and release as a refusal by the room. Success waits for onRoomJoin.
        if (!ret) {
            onRoomJoin(JR_ERROR, null);
        }
    }

    private static boolean isPanelistOnly(UserInfo self) {
        return self.IsPanelist() && !self.IsHost() && !self.IsPresentor();
    }

    @Override
    public void onRoomJoin(int code, UserInfo userInfo) {
        GenseeLog.d(TAG, "onRoomJoin code = " + code + " user = " + userInfo);
        // The superclass sees the result first, before status and messages change here.
        super.onRoomJoin(code, userInfo);
        int result = code;
        if (code == JR_OK) {
            status = STATUS_JOINED;
            isReconnecting = false;
            RTSharedPref.getIns().putInt("KEY_JOIN_STATUS", 1);
            if (userInfo != null) {
                // The role is the starting point that onRoomUserUpdate compares against to notice
                // the host role being lost.
                selfRole = userInfo.getRole();
                selfChatMute = userInfo.IsChatMute();
                if (isPanelistOnly(userInfo)) {
                    // Status is already joined, but the screen gets 1011, and since the result is
                    // not JR_OK the session is released below.
                    result = JR_PANELIST;
                }
                rxNotify.onNotifyMyName(userInfo.getName());
            }
            // A title the room sent as a setting takes precedence over anything set earlier.
            String title = RTSharedPref.getIns().getString(KEY_TITLE, "");
            if (!StringUtil.isEmpty(title)) {
                roomTitle = title;
            }
        }
        sendMessage(1000, result);
        if (code == JR_OK) {
            sendMessage(1006, getRoomTitle());
            notifyUserCount();
            notifyAvState();
            // the user list with its controls (tab 5) and the medal ranking are the teacher's
            if (userInfo != null && (userInfo.isHost() || userInfo.isAssistant())) {
                sendMessage(1015, null);
                sendMessage(1016, null);
            }
        }
        // This runs for every result other than JR_OK, a panelist's 1011 included; idle is set
        // only once the engine has finished releasing.
        if (result != JR_OK) {
            // a refused join ends the session, so the room's error button can leave and a next join start
            getRtSdk().release(new OnTaskRet() {
                @Override
                public void onTaskRet(boolean ret, int id, String desc) {
                    setIdleStatus();
                }
            });
        }
    }

    @Override
    protected void onRelease(int reason) {
        GenseeLog.d(TAG, "onRelease reason = " + reason);
        status = STATUS_IDLE;
        isReconnecting = false;
        isVideoStart = false;
        isCameraOpen = false;
        isMicOpen = false;
        isSelfVideoActived = false;
        isLodPlaying = false;
        bInitHostJoin = false;
        sendMessage(1008, reason);
    }

    @Override
    public void onRoomReconnecting() {
        super.onRoomReconnecting();
        isReconnecting = true;
        isVideoStart = false;
        isLodPlaying = false;
        if (status == STATUS_JOINED) {
            status = STATUS_JOINING;
        }
        if (onQaImplListener != null) {
            onQaImplListener.onRoomReconnection();
        }
        sendMessage(1009, null);
    }

    /**
     * Leaves the flash, the background flag, the live start time, asOwnerId and speekStart as they
     * were.
     */
    private void resetRoomState() {
        isReconnecting = false;
        publishState = State.S_NONE.getValue();
        isVideoStart = false;
        isCameraOpen = false;
        isMicOpen = false;
        isSelfVideoActived = false;
        isLodPlaying = false;
        isSpeakerPaused = false;
        rostrumId = 0;
        roomTitle = "";
        selfRole = 0;
        selfChatMute = false;
        synchronized (attendees) {
            attendees.clear();
        }
    }

    @Override
    public Context onGetContext() {
        return mContext;
    }

    @Override
    public ServiceType getServiceType() {
        return isTraining() ? ServiceType.TRAINING : ServiceType.WEBCAST;
    }

    public boolean isTraining() {
        // The value 1 means training and anything else webcast; stored text such as "1" counts
        // too, because getInt parses strings.
        return RTSharedPref.getIns().getInt("client.training.type", 0) == 1;
    }

    /* ---------------------------------- room events ---------------------------------- */

    @Override
    public void onRoomPublish(State state) {
        publishState = state.getValue();
        sendMessage(1007, publishState);
        notifyAvState();
    }

    private void notifyAvState() {
        OnVideoListener listener = onVideoListener;
        // Reports only while joined. The start button is shown to the host until the publish state
        // is running, and the loading flag passed here is false in every case.
        if (listener != null && status == STATUS_JOINED) {
            boolean isShowStart = isHost() && publishState != State.S_RUNNING.getValue();
            listener.onAvJoinAndPublishState(publishState, isShowStart, false);
        }
    }

    @Override
    public void onRoomUserJoin(UserInfo userInfo) {
        if (userInfo != null) {
            UserInfo self = getSelf();
            // The self user is not counted, and when self is still unknown a joining user is
            // counted as another.
            if (self == null || self.getId() != userInfo.getId()) {
                synchronized (attendees) {
                    attendees.add(userInfo.getId());
                }
            }
        }
        // The count is the engine's current user list size, unlike getAttendees, which counts
        // distinct others seen since the join.
        notifyUserCount();
        rxNotify.onNotifyUser();
    }

    @Override
    public void onRoomUserLeave(UserInfo userInfo) {
        // The attendee set keeps the user's id, so getAttendees does not go down on a leave.
        OnUserLeaveListener listener = onUserLeaveListener;
        if (listener != null) {
            listener.onUserLeave(userInfo);
        }
        notifyUserCount();
        rxNotify.onNotifyUser();
    }

    @Override
    public void onRoomUserUpdate(UserInfo userInfo) {
        if (userInfo != null && isSelf(userInfo.getId())) {
            // Taken from the previous role bits before they are overwritten. E.g. role with the
            // host bit followed by an update without it sends 6005 once; later updates no longer
            // have the bit, so it is not repeated.
            boolean wasHost = (selfRole & UserInfo.RoleType.ROLE_HOST) == UserInfo.RoleType.ROLE_HOST;
            selfRole = userInfo.getRole();
            if (wasHost && !userInfo.IsHost()) {
                sendMessage(6005, null);
            }
            if (selfChatMute != userInfo.IsChatMute()) {
                selfChatMute = userInfo.IsChatMute();
                sendMessage(1017, selfChatMute);
            }
        }
        rxNotify.onNotifyUser();
    }

    private void notifyUserCount() {
        String count = String.valueOf(getRtSdk().getAllUsers().size());
        Set<OnUserCountChangeListener> listeners;
        synchronized (userCountListeners) {
            listeners = new HashSet<OnUserCountChangeListener>(userCountListeners);
        }
        for (OnUserCountChangeListener l : listeners) {
            l.onUserCountChange(count);
        }
    }

    @Override
    public void onRoomHandup(long userId, String data) {
        // Hand events are passed on only for the self user; other users' hands are ignored here.
        if (isSelf(userId)) {
            sendMessage(1004, data);
        }
    }

    @Override
    public void onRoomHanddown(long userId) {
        if (isSelf(userId)) {
            sendMessage(1005, null);
        }
    }

    @Override
    public void onRoomRollcall(int timeout) {
        OnRollcallListener listener = onRollcallListener;
        if (listener != null) {
            listener.onRollcall(timeout);
        }
    }

    @Override
    public void onLottery(byte type, String users) {
        OnLotteryListener listener = onLotteryListener;
        if (listener != null) {
            listener.onLottery(type, users);
        }
    }

    @Override
    public void OnUpgradeNotify(String url) {
        OnUpgradeListener listener = onUpgradeListener;
        if (listener != null) {
            listener.onUpgradeApp(url);
        }
    }

    @Override
    public void onRoomData(String key, long data) {
        // Any id is stored, and 0 clears the rostrum for isSelfOnRostrum.
        if (KEY_ROSTRUM.equals(key)) {
            rostrumId = data;
            rxNotify.onNotifyRostrumEvent();
        }
        // the small-class seats (rostrum and askers) read the slot's old holder first
        if (KEY_ROSTRUM.equals(key) || key.startsWith(KEY_ASKER)) {
            VideosManager.getInstance().onReceiverRoomData(key, data);
            VideosManager.getInstance().putRoomData(key, data);
        }
    }

    @Override
    public void onChatMode(int chatMode) {
        if (chatCallBack instanceof ChatImpl) {
            ((ChatImpl) chatCallBack).onChatMode(chatMode);
        }
    }

    @Override
    public void onRoomBroadcastMsg(String msg) {
        if (chatCallBack instanceof ChatImpl) {
            ((ChatImpl) chatCallBack).onRoomBroadcastMsg(msg);
        }
    }

    @Override
    public void onVideoJoin(UserInfo userInfo) {
        // The superclass handles the event first, and the small-class video list is updated after
        // it.
        super.onVideoJoin(userInfo);
        if (userInfo != null) {
            VideosManager.getInstance().addVideo(userInfo.getId());
        }
    }

    @Override
    public void onVideoLeave(long userId) {
        super.onVideoLeave(userId);
        VideosManager.getInstance().removeVideo(userId);
    }

    @Override
    public void onVideoDataRender(long userId, int nWidth, int nHeight, int nFormat, float zoomPercent, byte[] frameData) {
        super.onVideoDataRender(userId, nWidth, nHeight, nFormat, zoomPercent, frameData);
        VideoGroupManager.getInstance().onVideoDataRender(userId, nWidth, nHeight, nFormat, zoomPercent, frameData);
    }

    @Override
    public void onSettingSet(String key, String value) {
        // 1006 is sent at once, even while joining. A null value becomes "", which lets
        // getRoomTitle fall back to stored sources.
        if (KEY_TITLE.equals(key)) {
            roomTitle = value == null ? "" : value;
            sendMessage(1006, roomTitle);
        } else if (KEY_VIDEO_LOGO.equals(key)) {
            OnVideoListener listener = onVideoListener;
            if (listener != null) {
                listener.onVideoLogoDataPng(value);
            }
        }
    }

    @Override
    public void onSettingSet(String key, int value) {
        // The medal and praise holders read the pref again on the main thread; it is written
        // right after this call.
        if (RTRelated.KEY_MEDAL.equals(key)) {
            rxNotify.onNotifyMedalEnable();
        } else if (RTRelated.KEY_PRAISE.equals(key)) {
            rxNotify.onNotifyPraiseEnable(value == 1, RTRelated.rtRelated.onRTGetTeacherOrAssistantOnRostumOnEnable());
        }
        OnDashangEnableListener listener = onDashangEnableListener;
        // Medal and praise changes above go out even when no reward listener is set; only the
        // reward switches depend on it.
        if (listener == null) {
            return;
        }
        // The pref is written after this call, so the new value is passed on directly.
        if (KEY_DASHANG.equals(key)) {
            listener.onDashangEnable(value == 1);
        } else if (KEY_DASHANG_ALIPAY.equals(key)) {
            // Both the setting and the login's support are needed; e.g. value 1 on a launch-code
            // join, which stores no login, reports false.
            listener.onDashangAlipay(value == 1 && isAlipaySupported());
        }
    }

    /* ---------------------------------- media events ---------------------------------- */

    @Override
    protected void onVideoStart() {
        isVideoStart = true;
        sendMessage(2000, null);
    }

    @Override
    protected void onVideoEnd() {
        isVideoStart = false;
        sendMessage(2001, null);
    }

    @Override
    public void onVideoCameraOpened() {
        isCameraOpen = true;
        sendMessage(2003, null);
        OnVideoListener listener = onVideoListener;
        if (listener != null) {
            listener.onVideoCameraOpen();
        }
    }

    @Override
    public void onVideoCameraClosed() {
        isCameraOpen = false;
        sendMessage(2002, null);
    }

    @Override
    public void onVideoActived(UserInfo userInfo, boolean isActived) {
        // Only the self user's activation is kept, and it is set before the superclass handles the
        // event.
        if (userInfo != null && isSelf(userInfo.getId())) {
            isSelfVideoActived = isActived;
        }
        super.onVideoActived(userInfo, isActived);
    }

    @Override
    public void onAudioMicOpened() {
        isMicOpen = true;
        // Stamped on every mic open, so it is the start of the current or latest speaking turn.
        speekStart = System.currentTimeMillis();
        sendMessage(3000, null);
    }

    @Override
    public void onAudioMicClosed() {
        isMicOpen = false;
        sendMessage(3001, null);
    }

    @Override
    public void onAudioLevel(int level, long userId) {
        // Levels are forwarded only for the self user while the own mic is open; those of other
        // users never reach the screen.
        if (isMicOpen && isSelf(userId)) {
            sendMessage(3002, level);
        }
    }

    @Override
    public void onAsBegin(long userId) {
        // Stored before the superclass runs. Because isSelf is false while self is unknown, such a
        // share is reported to the screen as another user's.
        asOwnerId = userId;
        super.onAsBegin(userId);
        if (!isSelf(userId)) {
            sendMessage(8000, null);
        }
    }

    @Override
    public void onAsEnd() {
        // The owner is read before being cleared, so 8001 goes out only when the share that ended
        // was not the user's own.
        boolean selfShare = isSelf(asOwnerId);
        asOwnerId = 0;
        super.onAsEnd();
        if (!selfShare) {
            sendMessage(8001, null);
        }
    }

    @Override
    public void onLodStart(LiveodItem liveodItem) {
        onLodPlaying(liveodItem);
    }

    @Override
    public void onLodPlaying(LiveodItem liveodItem) {
        // 7000 is sent once per playing run; further playing events are ignored until stop,
        // failure, reconnect, release or a new join clears the flag.
        if (!isLodPlaying) {
            isLodPlaying = true;
            sendMessage(7000, liveodItem);
        }
    }

    @Override
    public void onLodStop(LiveodItem liveodItem) {
        isLodPlaying = false;
    }

    @Override
    public void onLodFailed(String reason) {
        isLodPlaying = false;
    }

    /* ---------------------------------- self and room state ---------------------------------- */

    public UserInfo getSelf() {
        return getRtSdk().getSelfUserInfo();
    }

    public UserInfo getUserById(long userId) {
        return getRtSdk().getUserById(userId);
    }

    /**
     * False whenever the self user is unknown, so every id then counts as another user's.
     */
    private boolean isSelf(long userId) {
        UserInfo self = getSelf();
        return self != null && self.getId() == userId;
    }

    public boolean isHost() {
        UserInfo self = getSelf();
        return self != null && self.IsHost();
    }

    public boolean isInitHostJoin() {
        return bInitHostJoin;
    }

    public void setbInitHostJoin(boolean bInitHostJoin) {
        this.bInitHostJoin = bInitHostJoin;
    }

    /**
     * A zero rostrum id never matches, even if the self id were 0.
     */
    public boolean isSelfOnRostrum() {
        UserInfo self = getSelf();
        return self != null && rostrumId != 0 && rostrumId == self.getId();
    }

    public long getRostrumId() {
        return rostrumId;
    }

    public boolean isSelfVideoActiveId() {
        return isSelfVideoActived;
    }

    public boolean isLiveStart() {
        return publishState == State.S_RUNNING.getValue();
    }

    public boolean isLivePause() {
        return publishState == State.S_PAUSED.getValue();
    }

    public boolean isVideoStart() {
        return isVideoStart;
    }

    public boolean isVideoCameraOpen() {
        return isCameraOpen;
    }

    public boolean isCameraNotOpened() {
        return !isCameraOpen;
    }

    public boolean isMicNotOpened() {
        return !isMicOpen;
    }

    public boolean isLodPlaying() {
        return isLodPlaying;
    }

    public long getSpeekStart() {
        return speekStart;
    }

    /* ---------------------------------- feature flags ---------------------------------- */

    private static boolean isSettingOn(String key, boolean def) {
        return RTSharedPref.getIns().getInt(key, def ? 1 : 0) == 1;
    }

    private static boolean isAlipaySupported() {
        LoginResEntity login = GenseeConfig.getIns().getLoginResEntity();
        return login != null && login.isAliPaySupport();
    }

    public boolean isDocLabelEnable() {
        return isSettingOn(KEY_DOC_LABEL, false);
    }

    public boolean isHongbaoEnable() {
        return isSettingOn(KEY_HONGBAO, false);
    }

    public boolean isDashangEnable() {
        return isSettingOn(KEY_DASHANG, false);
    }

    public boolean isDashangAlipayEnable() {
        return isSettingOn(KEY_DASHANG_ALIPAY, false) && isAlipaySupported();
    }

    public boolean isbBarrageEnable() {
        return isSettingOn(KEY_BARRAGE, true);
    }

    public boolean isHaveVideoLogo() {
        return !StringUtil.isEmpty(RTSharedPref.getIns().getString(KEY_VIDEO_LOGO, ""));
    }

    /* ---------------------------------- room info ---------------------------------- */

    /**
     * Kept after leaving, for the host's result screen.
     */
    public String getRoomTitle() {
        // Three sources are tried in order: the field, then the stored title setting, then the
        // app-saved subject.
        if (StringUtil.isEmpty(roomTitle)) {
            String title = RTSharedPref.getIns().getString(KEY_TITLE, "");
            return StringUtil.isEmpty(title) ? GLiveSharePreferences.getIns().getSubject() : title;
        }
        return roomTitle;
    }

    /**
     * Number of other users seen in the room since the join, kept after leaving.
     */
    public String getAttendees() {
        synchronized (attendees) {
            return String.valueOf(attendees.size());
        }
    }

    public String getLiveStartedTime() {
        return liveStartedTime;
    }

    public void setLiveStartedTime(String liveStartedTime) {
        // Null is stored as "", so callers never get null back.
        this.liveStartedTime = liveStartedTime == null ? "" : liveStartedTime;
    }

    public void clearLiveStartedTime() {
        liveStartedTime = "";
    }

    /* ---------------------------------- views and callbacks ---------------------------------- */

    public void setLocalTextureVideoView(ILocalVideoView localVideoView) {
        ((VideoEventImpl) RTRoom.getIns().getVideoEvent()).setLocalTextureVideoView(localVideoView);
    }

    public void setChatCallBack(IChatCallBack chatCallBack) {
        this.chatCallBack = chatCallBack;
        getRtSdk().setChatCallback(chatCallBack);
    }

    public void setQaCallBack(IQACallback qaCallback) {
        getRtSdk().setQACallback(qaCallback);
    }

    public void setVoteCallback(IVoteCallBack voteCallBack) {
        getRtSdk().setVoteCallback(voteCallBack);
    }

    public void setHongbaoCallback(IHongbaoCallBack hongbaoCallBack) {
        getRtSdk().setHongbaoCallback(hongbaoCallBack);
    }

    public void setMedalPraiseImpl(IMedalPraiseCallback medalPraiseCallback) {
        getRtSdk().setMedalPraiseCallback(medalPraiseCallback);
    }

    public void setOnQaImplListener(OnQaImplListener listener) {
        onQaImplListener = listener;
    }

    public void setOnUpgradeListener(OnUpgradeListener listener) {
        onUpgradeListener = listener;
    }

    public void setOnLotteryListener(OnLotteryListener listener) {
        onLotteryListener = listener;
    }

    public void setOnRollcallListener(OnRollcallListener listener) {
        onRollcallListener = listener;
    }

    public void setOnUserLeaveListener(OnUserLeaveListener listener) {
        onUserLeaveListener = listener;
    }

    public void setOnVideoListener(OnVideoListener listener) {
        onVideoListener = listener;
    }

    public void setOnDashangEnableListener(OnDashangEnableListener listener) {
        onDashangEnableListener = listener;
    }

    public void setOnNetworkReportListener(OnNetworkReportListener listener) {
        onNetworkReportListener = listener;
    }

    /**
     * Null is ignored, so it is never called by notifyUserCount.
     */
    public void addOnUserCountChangeListener(OnUserCountChangeListener listener) {
        if (listener != null) {
            synchronized (userCountListeners) {
                userCountListeners.add(listener);
            }
        }
    }

    public void removeOnUserCountChangeListener(OnUserCountChangeListener listener) {
        synchronized (userCountListeners) {
            userCountListeners.remove(listener);
        }
    }

    /**
     * Network quality from the engine, for the landscape publisher room's indicator.
     */
    @Override
    public void onNetworkReport(byte level) {
        // Read once into a local, so a listener cleared meanwhile on another thread is not called
        // after its null check.
        OnNetworkReportListener listener = onNetworkReportListener;
        if (listener != null) {
            listener.onNetworkReport(level);
        }
    }

    /* ---------------------------------- actions ---------------------------------- */

    public boolean roomPublish(byte state) {
        // No completion callback is passed; the new publish state reaches this class through
        // onRoomPublish, which updates publishState and sends 1007.
        return getRtSdk().roomPublish(state, null);
    }

    public boolean roomRecord(byte state) {
        return getRtSdk().roomRecord(state, null);
    }

    public boolean roomRollcallAck() {
        return getRtSdk().roomRollcallAck(null);
    }

    public IDCInfo[] roomIDCGetList() {
        return getRtSdk().getIDCs();
    }

    public String roomIDCGetCurrent() {
        return getRtSdk().getCurIDC();
    }

    public boolean roomIDCSetCurrent(String idcId) {
        return getRtSdk().setCurIDC(idcId, null);
    }

    public boolean audioOpenMic() {
        return getRtSdk().audioOpenMic(null);
    }

    public boolean audioCloseMic() {
        return getRtSdk().audioCloseMic(null);
    }

    public boolean videoOpenCamera() {
        return getRtSdk().videoOpenCamera(null);
    }

    public boolean videoCloseCamera() {
        return getRtSdk().videoCloseCamera(null);
    }

    /**
     * The flash follows the camera icon; the local capture view reads it when it opens.
     */
    public void setFlashOn(boolean flashOn) {
        isFlashOn = flashOn;
    }

    public boolean isFlashOn() {
        return isFlashOn;
    }

    public boolean sendQaMsg(String question) {
        return getRtSdk().qaAddQuestion(question, null);
    }

    public boolean qaSetState(boolean autoDispatch, boolean autoPublish, boolean qaClosed) {
        return getRtSdk().qaSetState(autoDispatch, autoPublish, qaClosed, null);
    }

    public void onQaEnable(boolean enable) {
        isQaEnable = enable;
    }

    public void cardSubmit(int[] answerIds) {
        getRtSdk().cardSubmit(answerIds, null);
    }

    /**
     * Goes through the Handler like the room events, so the popup is closed on the screen's
     * thread.
     */
    public void dismissPopWindow() {
        sendMessage(5000, null);
    }

    public void onNotifyUser() {
        rxNotify.onNotifyUser();
    }

    public void setAppBackGround(boolean isBackGround) {
        isAppBackGround = isBackGround;
    }

    /**
     * In the background without background play, sound and video stop until reOpenSpeaker.
     */
    public void processBackgroundPlay() {
        // Sound and video pause only when all three hold: in the background, joined, and
        // background play switched off. The preference defaults to true, so nothing pauses unless
        // it was turned off.
        if (isAppBackGround && status == STATUS_JOINED
                && !GLiveSharePreferences.getIns().getBoolean("glive.enable.backgroud.play", true)) {
            isSpeakerPaused = true;
            getRtSdk().audioCloseSpeaker(null);
            setRefreshVideo(false);
        }
    }

    public void reOpenSpeaker() {
        // The flag is cleared even when not joined, so a pause that outlived the session is not
        // undone later in another one.
        if (isSpeakerPaused) {
            isSpeakerPaused = false;
            if (status == STATUS_JOINED) {
                getRtSdk().audioOpenSpeaker(null);
                setRefreshVideo(true);
            }
        }
    }

    /* ---------------------------------- phone calls ---------------------------------- */

    /**
     * A call takes the audio: the speaker and an open mic are closed and come back afterwards, the
     * speaker only if the background pause had not closed it.
     */
    private boolean isMicPausedByCall = false;

    /**
     * Ignored unless joined. The mic state at the call's start is recorded: e.g. mic open means it
     * is closed now and reopened when the call ends, while mic closed means only the speaker is
     * touched.
     */
    public void onPhoneStateChanged(boolean isCalling) {
        if (status != STATUS_JOINED) {
            return;
        }
        if (isCalling) {
            isMicPausedByCall = isMicOpen;
            if (isMicOpen) {
                getRtSdk().audioCloseMic(null);
            }
            getRtSdk().audioCloseSpeaker(null);
        } else {
            // a speaker the background pause closed stays closed until the app is in front again
            if (!isSpeakerPaused) {
                getRtSdk().audioOpenSpeaker(null);
            }
            // When the call ends while not joined, the method returns early, so the flag stays set
            // until a later call ends during a joined session.
            if (isMicPausedByCall) {
                isMicPausedByCall = false;
                getRtSdk().audioOpenMic(null);
            }
        }
    }
}
