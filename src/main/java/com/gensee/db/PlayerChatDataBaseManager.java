/*
 * Keeps chat lines in a local SQLite table and returns them as typed message objects for paged
 * display. Inserts record a type code that toMessage later uses to rebuild a public, private or
 * system message. Every read goes through the query helper, which adds a row-id bound to an
 * optional filter, and the has-after checks go through count. The autoincrement _id is the paging
 * cursor: callers pass the first or last row id of the page they hold to move backward or forward.
 * Database access is serialized through synchronized methods on this instance.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The room's chat lines (GsPlayerChat.db). Lines are kept in arrival order and read a page at a
 * time: the newest page, the page before a row or the page after a row.
 */
public class PlayerChatDataBaseManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "GsPlayerChat.db";
    /**
     * Any version change runs onUpgrade, which drops the table and every stored line instead of
     * migrating them.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "chat";

    public static final int TYPE_PUBLIC = 0;
    public static final int TYPE_PRIVATE = 1;
    public static final int TYPE_SYS = 2;

    /**
     * toMessage reads the cursor by index, so these columns must stay in this order, 0 to 8.
     */
    private static final String[] COLUMNS = {"_id", "type", "send_id", "send_name", "recv_id", "recv_name",
            "content", "rich", "time"};

    public PlayerChatDataBaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                + "send_id INTEGER, send_name TEXT, recv_id INTEGER, recv_name TEXT, content TEXT, rich TEXT, "
                + "time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores the line and gives it its row id.
     */
    public synchronized long insert(AbsChatMessage msg) {
        ContentValues values = new ContentValues();
        // Anything that is neither private nor system, including other subclasses, is stored as
        // public.
        int type = TYPE_PUBLIC;
        if (msg instanceof PrivateMessage) {
            type = TYPE_PRIVATE;
            // Only private lines carry a receiver name; for other types recv_name is left NULL.
            values.put("recv_name", ((PrivateMessage) msg).getReceiveName());
        } else if (msg instanceof SysMessage) {
            type = TYPE_SYS;
        }
        values.put("type", type);
        values.put("send_id", msg.getSendUserId());
        values.put("send_name", msg.getSendUserName());
        values.put("recv_id", msg.getReceiveUserId());
        values.put("content", msg.getText());
        values.put("rich", msg.getRich());
        values.put("time", msg.getTime());
        long rowId = getWritableDatabase().insert(TABLE, null, values);
        // The row id is written back so the caller can use it as a paging cursor; a failed SQLite
        // insert returns -1, and that value is stored too.
        msg.setRowId(rowId);
        return rowId;
    }

    /** Newest page of every line. */
    public List<AbsChatMessage> queryLatest(int limit) {
        return query(null, null, 0, 0, limit);
    }

    public List<AbsChatMessage> queryBefore(long rowId, int limit) {
        // Rows with _id below rowId; a rowId of 0 or less falls back to the newest page.
        return query(null, null, rowId, 0, limit);
    }

    public List<AbsChatMessage> queryAfter(long rowId, int limit) {
        // Rows with _id above rowId, read forward; a rowId of 0 or less falls back to the newest
        // page.
        return query(null, null, 0, rowId, limit);
    }

    public boolean hasAfter(long rowId) {
        // Tells a forward-reading view whether another page exists; with rowId 0 it is true
        // whenever the table holds any line, since ids start at 1.
        return count(null, null, rowId) > 0;
    }

    /** Lines sent by one user. */
    public List<AbsChatMessage> querySelf(long userId, long beforeId, long afterId, int limit) {
        return query("send_id = ?", new String[]{String.valueOf(userId)}, beforeId, afterId, limit);
    }

    public boolean hasSelfAfter(long userId, long rowId) {
        return count("send_id = ?", new String[]{String.valueOf(userId)}, rowId) > 0;
    }

    /** Private lines between two users, either way. */
    public List<AbsChatMessage> queryPrivate(long userId, long toUserId, long beforeId, long afterId, int limit) {
        return query(PRIVATE_SELECTION, privateArgs(userId, toUserId), beforeId, afterId, limit);
    }

    public boolean hasPrivateAfter(long userId, long toUserId, long rowId) {
        return count(PRIVATE_SELECTION, privateArgs(userId, toUserId), rowId) > 0;
    }

    /**
     * Matches private lines in both directions. privateArgs fills the four placeholders in order:
     * user to other, then other to user.
     */
    private static final String PRIVATE_SELECTION = "type = " + TYPE_PRIVATE
            + " AND ((send_id = ? AND recv_id = ?) OR (send_id = ? AND recv_id = ?))";

    private static String[] privateArgs(long userId, long toUserId) {
        return new String[]{String.valueOf(userId), String.valueOf(toUserId), String.valueOf(toUserId),
                String.valueOf(userId)};
    }

    public synchronized void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * beforeId > 0 reads the page just older than that row, afterId > 0 the page just newer,
     * neither the newest page. Rows come back oldest first.
     */
    private synchronized List<AbsChatMessage> query(String selection, String[] args, long beforeId, long afterId,
                                                    int limit) {
        List<String> argList = new ArrayList<String>();
        // The caller's filter is wrapped in parentheses so its OR terms cannot bind with the
        // appended _id clause; 1 = 1 lets that clause be appended with AND when there is no
        // filter.
        StringBuilder where = new StringBuilder(selection == null ? "1 = 1" : "(" + selection + ")");
        if (args != null) {
            Collections.addAll(argList, args);
        }
        boolean ascending = false;
        // beforeId is checked first, so when both bounds are set afterId is ignored.
        if (beforeId > 0) {
            where.append(" AND _id < ?");
            argList.add(String.valueOf(beforeId));
        } else if (afterId > 0) {
            where.append(" AND _id > ?");
            argList.add(String.valueOf(afterId));
            ascending = true;
        }
        List<AbsChatMessage> list = new ArrayList<AbsChatMessage>();
        // Descending order with the limit picks the rows nearest below the bound, or the newest
        // rows; ascending picks those just above afterId. Example: rows 1 to 10, limit 3, beforeId
        // 8 selects 7, 6, 5.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, where.toString(),
                argList.toArray(new String[argList.size()]), null, null, ascending ? "_id ASC" : "_id DESC",
                String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                list.add(toMessage(cursor));
            }
        } finally {
            cursor.close();
        }
        // Descending results are reversed so every page comes back oldest first; the example page
        // becomes 5, 6, 7.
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

    private AbsChatMessage toMessage(Cursor cursor) {
        AbsChatMessage msg;
        // Indexes follow COLUMNS; an unknown type code is rebuilt as a public message.
        int type = cursor.getInt(1);
        if (type == TYPE_PRIVATE) {
            PrivateMessage privateMessage = new PrivateMessage();
            privateMessage.setReceiveName(cursor.getString(5));
            msg = privateMessage;
        } else if (type == TYPE_SYS) {
            msg = new SysMessage();
        } else {
            msg = new PublicMessage();
        }
        msg.setRowId(cursor.getLong(0));
        msg.setSendUserId(cursor.getLong(2));
        msg.setSendUserName(cursor.getString(3));
        msg.setReceiveUserId(cursor.getLong(4));
        msg.setText(cursor.getString(6));
        msg.setRich(cursor.getString(7));
        msg.setTime(cursor.getLong(8));
        return msg;
    }
}
