/*
 * Keeps the room's Q&A rows in a database store with two in-memory windows over it: one of all
 * rows and one of a single user's questions. Each window is paged by PAGE_SIZE and capped at
 * MAX_SIZE. A window marked latest reaches the newest stored row, so incoming rows are appended
 * and shown. Once a pull toward older rows has trimmed its newest end, new rows go only to the
 * store until loading forward reaches the end again. State changes run under the instance lock,
 * the listener gets only copies, and a store must be set through initMsgDb or initMsgDbHelper
 * before rows are kept.
 */
package com.gensee.holder.qa.impl;

import android.content.Context;

import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The room's Q&A rows, kept like the chat lines: every row goes into the Q&A store, and the two
 * lists (all rows, the user's own questions) each show a window of it paged by pulling.
 */
public class QaMsgQueue {
    private static final String TAG = "QaMsgQueue";
    private static final int PAGE_SIZE = 20;
    /**
     * The cap of a window: past it, trimFront drops the oldest rows and trimBack the newest.
     */
    private static final int MAX_SIZE = 200;

    private static QaMsgQueue ins;

    private PlayerQaDataBaseManager dbHelper;

    private List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
    /**
     * True while msgList reaches the newest stored row; only then are incoming rows appended.
     */
    private boolean bLatest = true;

    private List<RtQaMsg> selfList = new ArrayList<RtQaMsg>();
    /**
     * -1 means no own-question list is open, so no incoming row goes to selfList.
     */
    private long selfId = -1;
    private boolean bSelfLatest = true;

    /** Question id to the time it was withdrawn; rows of it received before then are dropped. */
    private Map<String, Long> cancelMap = new HashMap<String, Long>();

    private OnQaHolderListener onQaHolderListener;

    public interface OnQaHolderListener {
        boolean isLvBottom();

        boolean isSelfLvBottom();

        void refreshMsg(List<RtQaMsg> msgList, boolean bLatest);

        void onPullMsg(List<RtQaMsg> msgList, boolean bLatest);

        void onLoadMsg(List<RtQaMsg> msgList, boolean bLatest);

        void refreshSelfMsg(List<RtQaMsg> msgList, boolean bLatest);

        void onPullSelfMsg(List<RtQaMsg> msgList, boolean bLatest);

        void onLoadSelfMsg(List<RtQaMsg> msgList, boolean bLatest);

        void onCancelMsg(List<RtQaMsg> msgList, boolean bLatest);

        void onCancelSelfMsg(List<RtQaMsg> msgList, boolean bLatest);
    }

    public static synchronized QaMsgQueue getIns() {
        if (ins == null) {
            ins = new QaMsgQueue();
        }
        return ins;
    }

    /**
     * Opens the Q&A store for a new room. Rows of an earlier room are dropped, and so are the
     * marks of the questions already shown, so the room's questions all arrive anew.
     */
    public void initMsgDb(Context context) {
        QaSharePerference.initPref(context.getApplicationContext());
        initMsgDbHelper(new PlayerQaDataBaseManager(context.getApplicationContext()));
    }

    public synchronized void initMsgDbHelper(PlayerQaDataBaseManager helper) {
        // The old store is closed before the swap; clear runs after it, so deleteAll empties the
        // new store.
        closedb();
        dbHelper = helper;
        clear();
    }

    public synchronized void setOnQaHolderListener(OnQaHolderListener listener) {
        this.onQaHolderListener = listener;
    }

    /**
     * A batch from QaImpl. Rows of a question withdrawn after they were received are dropped.
     */
    public synchronized void addQaMsgList(List<RtQaMsg> list) {
        // Without a store the whole batch is lost, windows included.
        if (dbHelper == null) {
            GenseeLog.w(TAG, "addQaMsgList without a Q&A store, rows dropped " + list.size());
            return;
        }
        boolean selfChanged = false;
        for (RtQaMsg msg : list) {
            Long cancelTime = cancelMap.get(msg.getQuestId());
            // For example, a row stamped 1000 of a question withdrawn at 1200 is skipped, while
            // one stamped 1300 is kept.
            if (cancelTime != null && msg.getTimestamp() <= cancelTime) {
                continue;
            }
            dbHelper.insert(msg);
            // A window scrolled back in history is left alone; the row is only stored.
            if (bLatest) {
                msgList.add(msg);
            }
            if (selfId != -1 && msg.getQuestOwnerId() == selfId && bSelfLatest) {
                selfList.add(msg);
                selfChanged = true;
            }
        }
        if (bLatest) {
            // The cap applies only when the user sits at the bottom or nobody listens: 200 rows
            // plus 3 new drops the 3 oldest. When the user has scrolled up, the window may grow
            // past 200 so the view does not shift.
            trimFront(msgList, onQaHolderListener == null || onQaHolderListener.isLvBottom());
            if (onQaHolderListener != null) {
                onQaHolderListener.refreshMsg(copy(msgList), true);
            }
        }
        if (selfChanged) {
            trimFront(selfList, onQaHolderListener == null || onQaHolderListener.isSelfLvBottom());
            if (onQaHolderListener != null) {
                onQaHolderListener.refreshSelfMsg(copy(selfList), true);
            }
        }
    }

    /** Notes a withdrawn question, so rows of it still on their way are not shown. */
    public synchronized void addCancelMsg(RtQaMsg msg) {
        cancelMap.put(msg.getQuestId(), msg.getTimestamp());
    }

    /**
     * Takes a withdrawn question off the lists. The asker keeps the question itself and loses
     * only its answers; everyone else loses all its rows.
     */
    public synchronized void cancelQaMsg(String questId, boolean isSelf) {
        if (dbHelper != null) {
            dbHelper.deleteQuestion(questId, isSelf);
        }
        // A change to the own list is reported only if a row was removed from it; the full list is
        // reported every time.
        boolean selfChanged = removeQuestion(selfList, questId, isSelf);
        removeQuestion(msgList, questId, isSelf);
        if (onQaHolderListener != null) {
            onQaHolderListener.onCancelMsg(copy(msgList), bLatest);
            if (selfChanged && selfId != -1) {
                onQaHolderListener.onCancelSelfMsg(copy(selfList), bSelfLatest);
            }
        }
    }

    // ---------------- all rows ----------------

    public synchronized List<RtQaMsg> getMsgList() {
        if (dbHelper != null) {
            // A page queried with both bounds 0 replaces the window, which counts as latest again.
            msgList = dbHelper.query(0, 0, PAGE_SIZE);
            bLatest = true;
        }
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshMsg(copy(msgList), bLatest);
        }
        return copy(msgList);
    }

    public synchronized void onMessageFresh() {
        if (dbHelper != null) {
            if (msgList.isEmpty()) {
                msgList.addAll(dbHelper.query(0, 0, PAGE_SIZE));
            } else {
                // The page before the first row goes in front, so the order is kept.
                msgList.addAll(0, dbHelper.query(msgList.get(0).getRowId(), 0, PAGE_SIZE));
            }
            // For example, 200 rows plus 20 older make 220; the 20 newest are dropped and the
            // window is no longer latest.
            if (trimBack(msgList)) {
                bLatest = false;
            }
        }
        if (onQaHolderListener != null) {
            onQaHolderListener.onPullMsg(copy(msgList), bLatest);
        }
    }

    public synchronized void onMessageLoadMore() {
        if (dbHelper != null) {
            // From an empty window the query starts at row id 0.
            long lastId = msgList.isEmpty() ? 0 : msgList.get(msgList.size() - 1).getRowId();
            msgList.addAll(dbHelper.query(0, lastId, PAGE_SIZE));
            lastId = msgList.isEmpty() ? 0 : msgList.get(msgList.size() - 1).getRowId();
            // The window is latest again once the store holds nothing after the new last row; then
            // the oldest rows past 200 are dropped.
            bLatest = !dbHelper.hasAfter(lastId);
            trimFront(msgList, true);
        }
        if (onQaHolderListener != null) {
            onQaHolderListener.onLoadMsg(copy(msgList), bLatest);
        }
    }

    // ---------------- the user's own questions ----------------

    public synchronized List<RtQaMsg> getSelfQaLatestMsg(long userId) {
        // Opens the own list for this user; from then on incoming rows of their questions join it.
        selfId = userId;
        if (dbHelper != null) {
            selfList = dbHelper.querySelf(userId, 0, 0, PAGE_SIZE);
        }
        bSelfLatest = true;
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshSelfMsg(copy(selfList), true);
        }
        return copy(selfList);
    }

    public synchronized void resetSelfList() {
        selfList = new ArrayList<RtQaMsg>();
        selfId = -1;
        bSelfLatest = true;
    }

    public synchronized void onSelfMessageFresh(long userId) {
        // A pull for a user other than the open one changes nothing, but the listener still gets
        // the current list.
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
        if (onQaHolderListener != null) {
            onQaHolderListener.onPullSelfMsg(copy(selfList), bSelfLatest);
        }
    }

    public synchronized void onSelfMessageLoadMore(long userId) {
        if (dbHelper != null && userId == selfId) {
            long lastId = selfList.isEmpty() ? 0 : selfList.get(selfList.size() - 1).getRowId();
            selfList.addAll(dbHelper.querySelf(userId, 0, lastId, PAGE_SIZE));
            lastId = selfList.isEmpty() ? 0 : selfList.get(selfList.size() - 1).getRowId();
            bSelfLatest = !dbHelper.hasSelfAfter(userId, lastId);
            trimFront(selfList, true);
        }
        if (onQaHolderListener != null) {
            onQaHolderListener.onLoadSelfMsg(copy(selfList), bSelfLatest);
        }
    }

    // ---------------- store ----------------

    /**
     * After a reconnection the room sends its questions again; the withdrawals noted before no
     * longer apply to them.
     */
    public synchronized void release() {
        // The store and both windows stay; only the withdrawal marks go.
        cancelMap.clear();
    }

    /** Drops every row and every mark of a shown question or answer. */
    public synchronized void clear() {
        if (dbHelper != null) {
            dbHelper.deleteAll();
        }
        if (QaSharePerference.getIns() != null) {
            QaSharePerference.getIns().clear();
        }
        cancelMap.clear();
        msgList = new ArrayList<RtQaMsg>();
        bLatest = true;
        resetSelfList();
    }

    public synchronized void closedb() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    private static boolean removeQuestion(List<RtQaMsg> list, String questId, boolean answersOnly) {
        boolean removed = false;
        Iterator<RtQaMsg> iterator = list.iterator();
        while (iterator.hasNext()) {
            RtQaMsg msg = iterator.next();
            if (questId.equals(msg.getQuestId())
                    && (!answersOnly || (msg.getAnswerId() != null && msg.getAnswerId().length() > 0))) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * When bottom is false the list is left over the cap.
     */
    private static void trimFront(List<RtQaMsg> list, boolean bottom) {
        if (bottom) {
            while (list.size() > MAX_SIZE) {
                list.remove(0);
            }
        }
    }

    private static boolean trimBack(List<RtQaMsg> list) {
        boolean trimmed = false;
        while (list.size() > MAX_SIZE) {
            list.remove(list.size() - 1);
            trimmed = true;
        }
        return trimmed;
    }

    /**
     * Each receiver gets its own list, so later changes made under the lock do not reach it.
     */
    private static List<RtQaMsg> copy(List<RtQaMsg> list) {
        return new ArrayList<RtQaMsg>(list);
    }
}
