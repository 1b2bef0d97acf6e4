/*
 * Singleton behind the chat screens: every line goes into the chat store first, and three windows
 * (all lines, lines sent under one user id, one private conversation) hold pages of it read by row
 * id. addMsg appends to each window that is still latest and pushes copies to the listeners. A
 * pull prepends an older page, while a load-more appends a newer page and recomputes "latest" with
 * the store's has-after checks. Windows are capped at MAX_SIZE: trimFront drops the oldest rows at
 * the bottom and trimBack drops the newest rows after a pull, which ends "latest". The store must
 * be set through initMsgDb before lines are kept, and every public method locks the instance.
 */
package com.gensee.holder.chat.impl;

import android.content.Context;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's chat lines. Every line goes into the chat store; the lists on screen (all lines,
 * the user's own lines, one private conversation) each show a window of it that grows a page
 * at a time as the reader pulls for older or newer lines. A window that reaches the newest line
 * ("latest") takes new lines as they arrive.
 */
public class MsgQueue {
    private static final String TAG = "MsgQueue";
    /**
     * Each pull or load-more adds at most this many rows to a window.
     */
    private static final int PAGE_SIZE = 20;
    /** A window longer than this drops rows from the far end. */
    private static final int MAX_SIZE = 200;

    /**
     * Created lazily by getIns under the class lock.
     */
    private static MsgQueue ins;

    /**
     * Null before initMsgDb and after closedb; every method checks it before touching the store.
     */
    private PlayerChatDataBaseManager dbHelper;

    /**
     * Oldest row first, since pulls insert at index 0 and loads append; bLatest stays true while
     * the window ends at the newest stored line.
     */
    private List<AbsChatMessage> msgList = new ArrayList<AbsChatMessage>();
    private boolean bLatest = true;

    private List<AbsChatMessage> selfList = new ArrayList<AbsChatMessage>();
    /**
     * -1 keeps the own-lines window closed, so addMsg skips it.
     */
    private long selfId = -1;
    private boolean bSelfLatest = true;

    private List<AbsChatMessage> privateList = new ArrayList<AbsChatMessage>();
    /**
     * The pair of one private conversation; toUserId -1 means no conversation is open and addMsg
     * skips the private window.
     */
    private long privateSelfId = -1;
    private long toUserId = -1;
    private boolean bPrivateLatest = true;

    private OnPublicChatHolderListener onPublicChatHolderListener;
    private OnPrivateChatHolderListener onPrivateChatHolderListener;

    /**
     * isLvBottom and isSelfLvBottom are asked just before trimming; the list methods always
     * receive copies.
     */
    public interface OnPublicChatHolderListener {
        boolean isLvBottom();

        boolean isSelfLvBottom();

        void refreshMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onPullMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onLoadMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void refreshSelfMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onPullSelfMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onLoadSelfMsg(List<AbsChatMessage> msgList, boolean bLatest);
    }

    public interface OnPrivateChatHolderListener {
        boolean isLvBottom();

        void refreshMsg(List<AbsChatMessage> msgList, boolean bLatest, long ownerId);

        void onPullMsg(List<AbsChatMessage> msgList, boolean bLatest, long ownerId);

        void onLoadMsg(List<AbsChatMessage> msgList, boolean bLatest, long ownerId);

        long getToUserId();
    }

    public static synchronized MsgQueue getIns() {
        if (ins == null) {
            ins = new MsgQueue();
        }
        return ins;
    }

    /** Opens the chat store for a new room; lines of an earlier room are dropped. */
    public void initMsgDb(Context context) {
        initMsgDbHelper(new PlayerChatDataBaseManager(context.getApplicationContext()));
    }

    /**
     * The previous store is closed before the new one is adopted and wiped, and all windows reset,
     * so a room starts with no lines.
     */
    public synchronized void initMsgDbHelper(PlayerChatDataBaseManager helper) {
        closedb();
        dbHelper = helper;
        dbHelper.deleteAll();
        resetAll();
    }

    public synchronized void setOnPublicChatHolderListener(OnPublicChatHolderListener listener) {
        this.onPublicChatHolderListener = listener;
    }

    public synchronized void setOnPrivateChatHolderListener(OnPrivateChatHolderListener listener) {
        this.onPrivateChatHolderListener = listener;
    }

    /**
     * Stores a line and shows it in every latest window it belongs to.
     */
    public synchronized void addMsg(AbsChatMessage msg) {
        // With no store the line is logged and goes nowhere, not even into a window.
        if (dbHelper == null) {
            GenseeLog.w(TAG, "addMsg without a chat store, line dropped " + msg);
            return;
        }
        dbHelper.insert(msg);

        // A window showing older history gets no new rows; the reader reaches them later through
        // onMessageLoadMore, which reads the store.
        if (bLatest) {
            msgList.add(msg);
            // With no listener the reader counts as at the bottom, so the window stays capped.
            boolean bottom = onPublicChatHolderListener == null || onPublicChatHolderListener.isLvBottom();
            trimFront(msgList, bottom);
            if (onPublicChatHolderListener != null) {
                onPublicChatHolderListener.refreshMsg(copy(msgList), true);
            }
        }

        // Matching is on sender id alone, so private and system lines stored under the user's id
        // also land here.
        if (selfId != -1 && msg.getSendUserId() == selfId && bSelfLatest) {
            selfList.add(msg);
            boolean bottom = onPublicChatHolderListener == null || onPublicChatHolderListener.isSelfLvBottom();
            trimFront(selfList, bottom);
            if (onPublicChatHolderListener != null) {
                onPublicChatHolderListener.refreshSelfMsg(copy(selfList), true);
            }
        }

        // Only PrivateMessage lines between the two ids, sent in either direction, join the
        // conversation window.
        if (toUserId != -1 && bPrivateLatest && isPrivateBetween(msg, privateSelfId, toUserId)) {
            privateList.add(msg);
            boolean bottom = onPrivateChatHolderListener == null || onPrivateChatHolderListener.isLvBottom();
            trimFront(privateList, bottom);
            if (onPrivateChatHolderListener != null) {
                onPrivateChatHolderListener.refreshMsg(copy(privateList), true, toUserId);
            }
        }
    }

    // ---------------- all lines ----------------

    public synchronized List<AbsChatMessage> getMsgList() {
        // The window is replaced by the newest page, so history pulled earlier is dropped; without
        // a store the window and flag are returned as they are.
        if (dbHelper != null) {
            msgList = dbHelper.queryLatest(PAGE_SIZE);
            bLatest = true;
        }
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.refreshMsg(copy(msgList), bLatest);
        }
        return copy(msgList);
    }

    /** Older lines above the window. */
    public synchronized void onMessageFresh() {
        if (dbHelper != null) {
            // An empty window starts from the newest page; otherwise the page before the first row
            // is placed at the front, so the store must return it oldest first.
            List<AbsChatMessage> older = msgList.isEmpty() ? dbHelper.queryLatest(PAGE_SIZE)
                    : dbHelper.queryBefore(msgList.get(0).getRowId(), PAGE_SIZE);
            if (msgList.isEmpty()) {
                msgList.addAll(older);
            } else {
                msgList.addAll(0, older);
            }
            // E.g. 195 rows plus 20 older ones make 215, and the 15 newest are dropped, so the
            // window no longer ends at the newest line and addMsg stops appending to it.
            if (trimBack(msgList)) {
                bLatest = false;
            }
        }
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onPullMsg(copy(msgList), bLatest);
        }
    }

    /** Newer lines below the window. */
    public synchronized void onMessageLoadMore() {
        if (dbHelper != null) {
            // An empty window uses 0 as the last row id, and the flag is recomputed from the new
            // last row after the page is added.
            long lastId = msgList.isEmpty() ? 0 : msgList.get(msgList.size() - 1).getRowId();
            msgList.addAll(dbHelper.queryAfter(lastId, PAGE_SIZE));
            lastId = msgList.isEmpty() ? 0 : msgList.get(msgList.size() - 1).getRowId();
            bLatest = !dbHelper.hasAfter(lastId);
            // The reader has scrolled down, so the oldest rows go: 200 rows plus 20 newer ones
            // keep the 20 newest.
            trimFront(msgList, true);
        }
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onLoadMsg(copy(msgList), bLatest);
        }
    }

    // ---------------- the user's own lines ----------------

    public synchronized List<AbsChatMessage> getSelfLatestMsg(long userId) {
        // The id is kept so addMsg, pulls and loads serve this user only; the window is marked
        // latest even when no store returned a page.
        selfId = userId;
        if (dbHelper != null) {
            // The second bound is the row id to page before, as in pulls, and the third the one to
            // page after, as in loads; both are 0 for the opening page.
            selfList = dbHelper.querySelf(userId, 0, 0, PAGE_SIZE);
        }
        bSelfLatest = true;
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.refreshSelfMsg(copy(selfList), true);
        }
        return copy(selfList);
    }

    public synchronized void resetSelfList() {
        selfList = new ArrayList<AbsChatMessage>();
        selfId = -1;
        bSelfLatest = true;
    }

    public synchronized void onSelfMessageFresh(long userId) {
        // A call for another user changes nothing but still sends the current window to the
        // listener.
        if (dbHelper != null && userId == selfId) {
            if (selfList.isEmpty()) {
                selfList.addAll(dbHelper.querySelf(userId, 0, 0, PAGE_SIZE));
            } else {
                selfList.addAll(0, dbHelper.querySelf(userId, selfList.get(0).getRowId(), 0, PAGE_SIZE));
            }
            if (trimBack(selfList)) {
                bSelfLatest = false;
            }
        }
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onPullSelfMsg(copy(selfList), bSelfLatest);
        }
    }

    public synchronized void onSelfMessageLoadMore(long userId) {
        // Mirrors onMessageLoadMore for the user's own lines, with hasSelfAfter deciding latest.
        if (dbHelper != null && userId == selfId) {
            long lastId = selfList.isEmpty() ? 0 : selfList.get(selfList.size() - 1).getRowId();
            selfList.addAll(dbHelper.querySelf(userId, 0, lastId, PAGE_SIZE));
            lastId = selfList.isEmpty() ? 0 : selfList.get(selfList.size() - 1).getRowId();
            bSelfLatest = !dbHelper.hasSelfAfter(userId, lastId);
            trimFront(selfList, true);
        }
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onLoadSelfMsg(copy(selfList), bSelfLatest);
        }
    }

    // ---------------- one private conversation ----------------

    public synchronized List<AbsChatMessage> getPrivateLatestMsg(long userId, long toId) {
        // The pair is set before querying, so lines added from here on are matched against it.
        privateSelfId = userId;
        toUserId = toId;
        if (dbHelper != null) {
            privateList = dbHelper.queryPrivate(userId, toId, 0, 0, PAGE_SIZE);
        }
        bPrivateLatest = true;
        if (onPrivateChatHolderListener != null) {
            onPrivateChatHolderListener.refreshMsg(copy(privateList), true, toId);
        }
        return copy(privateList);
    }

    public synchronized void resetToUserList() {
        privateList = new ArrayList<AbsChatMessage>();
        privateSelfId = -1;
        toUserId = -1;
        bPrivateLatest = true;
    }

    public synchronized void onPrivateMessageFresh(long userId, long toId) {
        // Both ids must match the open conversation; a stale request after a switch leaves the
        // window as it is but still notifies with the current copy.
        if (dbHelper != null && toId != -1 && toId == toUserId && userId == privateSelfId) {
            if (privateList.isEmpty()) {
                privateList.addAll(dbHelper.queryPrivate(userId, toId, 0, 0, PAGE_SIZE));
            } else {
                privateList.addAll(0, dbHelper.queryPrivate(userId, toId, privateList.get(0).getRowId(), 0, PAGE_SIZE));
            }
            if (trimBack(privateList)) {
                bPrivateLatest = false;
            }
        }
        if (onPrivateChatHolderListener != null) {
            onPrivateChatHolderListener.onPullMsg(copy(privateList), bPrivateLatest, toId);
        }
    }

    public synchronized void onPrivateMessageLoadMore(long userId, long toId) {
        if (dbHelper != null && toId != -1 && toId == toUserId && userId == privateSelfId) {
            long lastId = privateList.isEmpty() ? 0 : privateList.get(privateList.size() - 1).getRowId();
            privateList.addAll(dbHelper.queryPrivate(userId, toId, 0, lastId, PAGE_SIZE));
            lastId = privateList.isEmpty() ? 0 : privateList.get(privateList.size() - 1).getRowId();
            // The window is latest again only when the store has no later line of this pair after
            // the last row.
            bPrivateLatest = !dbHelper.hasPrivateAfter(userId, toId, lastId);
            trimFront(privateList, true);
        }
        if (onPrivateChatHolderListener != null) {
            onPrivateChatHolderListener.onLoadMsg(copy(privateList), bPrivateLatest, toId);
        }
    }

    // ---------------- store ----------------

    /** Drops every line, in the store and on screen. */
    public synchronized void clear() {
        // Unlike closedb, the store stays open for the room's later lines.
        if (dbHelper != null) {
            dbHelper.deleteAll();
        }
        resetAll();
    }

    public synchronized void closedb() {
        if (dbHelper != null) {
            // Once the store is null, addMsg drops lines until initMsgDb sets a new one.
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * All three windows are emptied and marked latest, and the own-lines and private ids return to
     * -1, which closes those windows.
     */
    private void resetAll() {
        msgList = new ArrayList<AbsChatMessage>();
        bLatest = true;
        resetSelfList();
        resetToUserList();
    }

    private static boolean isPrivateBetween(AbsChatMessage msg, long userId, long otherId) {
        if (!(msg instanceof PrivateMessage)) {
            return false;
        }
        return (msg.getSendUserId() == userId && msg.getReceiveUserId() == otherId)
                || (msg.getSendUserId() == otherId && msg.getReceiveUserId() == userId);
    }

    /** Only a reader at the bottom loses the oldest rows, so the rows under the eye stay. */
    private static void trimFront(List<AbsChatMessage> list, boolean bottom) {
        if (bottom) {
            // While the reader is above the bottom a window may grow past MAX_SIZE; it is cut back
            // on a later add at the bottom or on a load-more.
            while (list.size() > MAX_SIZE) {
                list.remove(0);
            }
        }
    }

    /** Drops the newest rows of an over-long window; true when any were dropped. */
    private static boolean trimBack(List<AbsChatMessage> list) {
        boolean trimmed = false;
        while (list.size() > MAX_SIZE) {
            list.remove(list.size() - 1);
            trimmed = true;
        }
        return trimmed;
    }

    private static List<AbsChatMessage> copy(List<AbsChatMessage> list) {
        // A new list holding the same message objects, so later adds and trims leave a list
        // already handed out unchanged.
        return new ArrayList<AbsChatMessage>(list);
    }
}
