/*
 * Stores Q&A entries in a local SQLite table and returns them as RtQaMsg objects for paged
 * display. A question can span several rows that share a quest_id, and deleteQuestion removes
 * either the whole group or only its answer rows. Every read goes through the private query helper
 * and the has-after checks through count. Both bound rows by the autoincrement _id the same way
 * the chat store does, so callers page with the first or last row id they hold. Database access is
 * serialized by synchronized methods on this instance.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gensee.entity.qa.RtQaMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The room's Q&A rows (GsPlayerQa.db), kept in arrival order and read a page at a time like the
 * chat store.
 */
public class PlayerQaDataBaseManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "GsPlayerQa.db";
    /**
     * Raising this version makes onUpgrade drop every stored row.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "qa";

    /**
     * query reads the cursor by index, so this order must match the setters used there, 0 to 10.
     */
    private static final String[] COLUMNS = {"_id", "quest_id", "question", "quest_owner_id", "quest_owner_name",
            "quest_time", "answer_id", "answer", "answer_owner", "answer_time", "timestamp"};

    public PlayerQaDataBaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, quest_id TEXT, "
                + "question TEXT, quest_owner_id INTEGER, quest_owner_name TEXT, quest_time INTEGER, answer_id TEXT, "
                + "answer TEXT, answer_owner TEXT, answer_time INTEGER, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized long insert(RtQaMsg msg) {
        ContentValues values = new ContentValues();
        values.put("quest_id", msg.getQuestId());
        values.put("question", msg.getQuestion());
        // quest_owner_id is the column that querySelf and hasSelfAfter filter on.
        values.put("quest_owner_id", msg.getQuestOwnerId());
        values.put("quest_owner_name", msg.getQuestOwnerName());
        values.put("quest_time", msg.getQuestTimgstamp());
        values.put("answer_id", msg.getAnswerId());
        values.put("answer", msg.getAnswer());
        values.put("answer_owner", msg.getAnswerOwner());
        values.put("answer_time", msg.getAnswerTimestamp());
        values.put("timestamp", msg.getTimestamp());
        long rowId = getWritableDatabase().insert(TABLE, null, values);
        // Written back so the caller holds the row id for paging; SQLite returns -1 on a failed
        // insert.
        msg.setRowId(rowId);
        return rowId;
    }

    public List<RtQaMsg> query(long beforeId, long afterId, int limit) {
        // Unfiltered paging; both bounds at 0 or less give the newest page.
        return query(null, null, beforeId, afterId, limit);
    }

    public boolean hasAfter(long rowId) {
        // True when any row is newer than rowId, whoever asked it.
        return count(null, null, rowId) > 0;
    }

    /** Rows of the questions one user asked. */
    public List<RtQaMsg> querySelf(long userId, long beforeId, long afterId, int limit) {
        // A row matches when its quest_owner_id equals userId, whatever its answer fields hold.
        return query("quest_owner_id = ?", new String[]{String.valueOf(userId)}, beforeId, afterId, limit);
    }

    public boolean hasSelfAfter(long userId, long rowId) {
        return count("quest_owner_id = ?", new String[]{String.valueOf(userId)}, rowId) > 0;
    }

    /**
     * Removes a question's rows; with answersOnly the question row itself stays.
     */
    public synchronized int deleteQuestion(String questId, boolean answersOnly) {
        if (answersOnly) {
            // A row counts as an answer when answer_id is non-empty. A row whose answer_id is NULL
            // fails the <> test in SQL and is kept, like a question row stored with an empty
            // answer_id.
            return getWritableDatabase().delete(TABLE, "quest_id = ? AND answer_id <> ''", new String[]{questId});
        }
        // Returns the number of rows removed, which is 0 when no row has that quest id.
        return getWritableDatabase().delete(TABLE, "quest_id = ?", new String[]{questId});
    }

    public synchronized void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * beforeId > 0 reads the page just older than that row, afterId > 0 the page just newer,
     * neither the newest page. Rows come back oldest first.
     */
    private synchronized List<RtQaMsg> query(String selection, String[] args, long beforeId, long afterId, int limit) {
        List<String> argList = new ArrayList<String>();
        // The filter is parenthesised before the _id bound is appended with AND; 1 = 1 stands in
        // when there is no filter.
        StringBuilder where = new StringBuilder(selection == null ? "1 = 1" : "(" + selection + ")");
        if (args != null) {
            Collections.addAll(argList, args);
        }
        boolean ascending = false;
        // beforeId takes priority; afterId is used only when beforeId is 0 or less.
        if (beforeId > 0) {
            where.append(" AND _id < ?");
            argList.add(String.valueOf(beforeId));
        } else if (afterId > 0) {
            where.append(" AND _id > ?");
            argList.add(String.valueOf(afterId));
            ascending = true;
        }
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        // Example with rows 1 to 20, limit 5, afterId 12: ascending order returns rows 13 to 17,
        // already oldest first, so they are not reversed.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, where.toString(),
                argList.toArray(new String[argList.size()]), null, null, ascending ? "_id ASC" : "_id DESC",
                String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                RtQaMsg msg = new RtQaMsg();
                msg.setRowId(cursor.getLong(0));
                msg.setQuestId(cursor.getString(1));
                msg.setQuestion(cursor.getString(2));
                msg.setQuestOwnerId(cursor.getLong(3));
                msg.setQuestOwnerName(cursor.getString(4));
                msg.setQuestTimgstamp(cursor.getLong(5));
                msg.setAnswerId(cursor.getString(6));
                msg.setAnswer(cursor.getString(7));
                msg.setAnswerOwner(cursor.getString(8));
                msg.setAnswerTimestamp(cursor.getLong(9));
                msg.setTimestamp(cursor.getLong(10));
                list.add(msg);
            }
        } finally {
            cursor.close();
        }
        // Only descending pages are flipped, so every result comes back oldest first.
        if (!ascending) {
            Collections.reverse(list);
        }
        return list;
    }

    private synchronized int count(String selection, String[] args, long afterId) {
        List<String> argList = new ArrayList<String>();
        if (args != null) {
            Collections.addAll(argList, args);
        }
        argList.add(String.valueOf(afterId));
        String where = (selection == null ? "1 = 1" : "(" + selection + ")") + " AND _id > ?";
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"}, where,
                argList.toArray(new String[argList.size()]), null, null, null, "1");
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
