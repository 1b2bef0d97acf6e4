package com.gensee.holder.chat.impl;

import com.gensee.callback.IChatCallBack;
import com.gensee.core.RTLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.holder.qa.impl.OnQaSelfEnableListener;
import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The room's chat: receives the engine's chat callbacks into MsgQueue and sends the user's
 * lines. A user the host has silenced still sees his own lines, but they stay on this device,
 * and his questions do the same (OnQaSelfEnableListener).
 */
public class ChatImpl implements IChatCallBack {
    private static final String TAG = "ChatImpl";

    private OnChatTopMsgTipListener onTopMsgTipListener;
    private OnChatMsgBottomListener onMsgBottomListener;
    private OnQaSelfEnableListener onQaSelfEnableListener;
    private AtomicBoolean selfChatEnable = new AtomicBoolean(true);
    /** Names of the users written to privately, for the lines the engine confirms by id only. */
    private Map<Long, String> privateNames = new ConcurrentHashMap<Long, String>();

    public interface OnChatTopMsgTipListener {
        void onBraodcastMsg(String msg);

        void onPrivateMsg(String msg);
    }

    /** The input bar, told when the room's chat mode changes. */
    public interface OnChatMsgBottomListener {
        void onChatMode(int chatMode);
    }

    public void setOnTopMsgTipListener(OnChatTopMsgTipListener onTopMsgTipListener) {
        this.onTopMsgTipListener = onTopMsgTipListener;
    }

    public void setOnMsgBottomListener(OnChatMsgBottomListener onMsgBottomListener) {
        this.onMsgBottomListener = onMsgBottomListener;
    }

    public void setOnQaSelfEnableListener(OnQaSelfEnableListener onQaSelfEnableListener) {
        this.onQaSelfEnableListener = onQaSelfEnableListener;
    }

    /** The room's chat mode, one of IChatCallBack.CHAT_MODE_*. */
    public int getChatMode() {
        RtSdk rtSdk = RTLive.getIns().getRtSdk();
        return rtSdk == null ? CHAT_MODE_ALLOW_ALL : rtSdk.getChatMode();
    }

    /** The host changed the room's chat mode. */
    public void onChatMode(int chatMode) {
        if (onMsgBottomListener != null) {
            onMsgBottomListener.onChatMode(chatMode);
        }
    }

    /** A broadcast from the host: a line in the list and the scrolling tip on top. */
    public void onRoomBroadcastMsg(String msg) {
        addSysMsg(msg, 0);
        if (onTopMsgTipListener != null) {
            onTopMsgTipListener.onBraodcastMsg(msg);
        }
    }

    public void sendPublicMsg(String text, String rich) {
        UserInfo self = RTLive.getIns().getSelf();
        if (selfChatEnable.get()) {
            RtSdk rtSdk = RTLive.getIns().getRtSdk();
            if (rtSdk != null) {
                // The engine echoes a sent line back through onChatWithPublic.
                rtSdk.chatWithPublic(text, rich, new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean ret, int id, String desc) {
                        if (!ret) {
                            GenseeLog.w(TAG, "sendPublicMsg failed " + desc);
                        }
                    }
                });
            }
        } else if (self != null) {
            onChatWithPublic(self.getId(), self.getName(), text, rich, "");
        }
    }

    public void sendPrivateMsg(String text, String rich, long userId, String userName) {
        privateNames.put(userId, userName == null ? "" : userName);
        if (selfChatEnable.get()) {
            RtSdk rtSdk = RTLive.getIns().getRtSdk();
            if (rtSdk != null) {
                // On success the engine confirms the line through onChatToPersion.
                rtSdk.chatWithPersion(text, rich, userId, new OnTaskRet() {
                    @Override
                    public void onTaskRet(boolean ret, int id, String desc) {
                        if (!ret) {
                            GenseeLog.w(TAG, "sendPrivateMsg failed " + desc);
                        }
                    }
                });
            }
        } else {
            onChatToPersion(userId, text, rich);
        }
    }

    @Override
    public void onChatEnable(boolean enableChat) {
        selfChatEnable.set(enableChat);
        if (onQaSelfEnableListener != null) {
            onQaSelfEnableListener.onQaSelfEnable(enableChat);
        }
    }

    @Override
    public void onChatJoinConfirm(boolean bRet) {
        GenseeLog.d(TAG, "onChatJoinConfirm " + bRet);
    }

    /** The engine's shape of a public line; the third value is the rich text. */
    @Override
    public void onChatWithPublic(UserInfo with, String content, String rich) {
        onChatWithPublic(with.getId(), with.getName(), content, rich, "");
    }

    /**
     * A public line. Rooms that show lines elsewhere too (danmaku) override this and call it.
     */
    public void onChatWithPublic(long userId, String userName, String text, String richText, String extra) {
        PublicMessage msg = new PublicMessage();
        fill(msg, userId, userName, text, richText);
        MsgQueue.getIns().addMsg(msg);
    }

    /** A private line to the user. */
    @Override
    public void onChatWithPersion(UserInfo with, String content, String rich) {
        UserInfo self = RTLive.getIns().getSelf();
        PrivateMessage msg = new PrivateMessage();
        fill(msg, with.getId(), with.getName(), content, rich);
        if (self != null) {
            msg.setReceiveUserId(self.getId());
            msg.setReceiveName(self.getName());
        }
        MsgQueue.getIns().addMsg(msg);
        if (onTopMsgTipListener != null) {
            onTopMsgTipListener.onPrivateMsg(content);
        }
    }

    /** A private line the user sent, confirmed. */
    @Override
    public void onChatToPersion(long toUserId, String content, String rich) {
        UserInfo self = RTLive.getIns().getSelf();
        PrivateMessage msg = new PrivateMessage();
        fill(msg, self == null ? -1 : self.getId(), self == null ? "" : self.getName(), content, rich);
        msg.setReceiveUserId(toUserId);
        String name = privateNames.get(toUserId);
        UserInfo to = RTLive.getIns().getUserById(toUserId);
        msg.setReceiveName(to != null ? to.getName() : name);
        MsgQueue.getIns().addMsg(msg);
    }

    /** "X grabbed a red envelope" line. */
    public void addHongbaoMsg(String msg) {
        addSysMsg(msg, 0);
    }

    /** "X rewarded N" line, sent in the name of the user who paid. */
    public void addTipMessage(String msg, long userId) {
        addSysMsg(msg, userId);
    }

    private void addSysMsg(String text, long userId) {
        SysMessage msg = new SysMessage();
        fill(msg, userId, "", text, text);
        MsgQueue.getIns().addMsg(msg);
    }

    private static void fill(AbsChatMessage msg, long userId, String userName, String text, String rich) {
        msg.setSendUserId(userId);
        msg.setSendUserName(userName);
        msg.setText(text);
        msg.setRich(rich == null || rich.length() == 0 ? text : rich);
        msg.setTime(System.currentTimeMillis());
    }

    /** Leaving the room: its lines are dropped and the chat store closed. */
    public void release() {
        privateNames.clear();
        MsgQueue.getIns().clear();
        MsgQueue.getIns().closedb();
    }
}
