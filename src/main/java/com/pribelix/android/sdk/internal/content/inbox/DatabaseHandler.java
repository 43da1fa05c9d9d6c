/*
 * Stores inbox messages in one SQLite table keyed by an autoincrement local id, with a tracking ID
 * kept on each row so that several users' inboxes share the table. Every read goes through query,
 * which orders by sent time and then local id, both descending; first limits that query to one
 * row. Read state is kept as 0 or 1 in an integer column. Each write opens the writable database
 * on the call.
 */
package com.pribelix.android.sdk.internal.content.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pribelix.android.sdk.inbox.InboxMessage;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inbox messages kept on the device, one row per message and tracking ID. Newest first.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ol_inbox.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "inbox_messages";
    private static final String ID = "id";
    private static final String REMOTE_ID = "remote_id";
    private static final String TRACKING_ID = "tracking_id";
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String PHASH = "phash";
    private static final String READ = "read";
    private static final String SENT = "sent";
    private static final String EXPIRES = "expires";
    /**
     * Order matters: query reads the columns by index 0 to 7 into the InboxMessage constructor.
     * The tracking ID is left out because callers already pass it in.
     */
    private static final String[] COLUMNS = {ID, REMOTE_ID, TITLE, CONTENT, PHASH, READ, SENT, EXPIRES};
    private static final String BY_TRACKING_ID = TRACKING_ID + " = ?";
    /**
     * The local id breaks ties between messages sent in the same second, so the most recently
     * inserted one comes first.
     */
    private static final String NEWEST_FIRST = SENT + " DESC, " + ID + " DESC";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the local id is unique, so adding the same remote id twice for one tracking ID
        // stores two rows.
        db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + REMOTE_ID + " INTEGER, " + TRACKING_ID + " TEXT, " + TITLE + " TEXT, " + CONTENT + " TEXT, "
                + PHASH + " TEXT, " + READ + " INTEGER, " + SENT + " INTEGER, " + EXPIRES + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addMessage(InboxMessage message, String trackingId) {
        ContentValues values = new ContentValues();
        // The message's local id is not written; SQLite assigns a new one, and the object passed
        // in keeps its old local id (0 for a message parsed from JSON).
        values.put(REMOTE_ID, message.getMessageId());
        values.put(TRACKING_ID, trackingId);
        values.put(TITLE, message.getTitle());
        values.put(CONTENT, message.getContent());
        values.put(PHASH, message.getPhash());
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and query turns any non-zero
        // value back into true.
        values.put(READ, message.isReadStatus() ? 1 : 0);
        values.put(SENT, message.getSent());
        values.put(EXPIRES, message.getExpires());
        getWritableDatabase().insert(TABLE, null, values);
    }

    public InboxMessage getMessage(int localDbId) {
        return first(ID + " = ?", new String[]{Integer.toString(localDbId)});
    }

    public InboxMessage getMessageUsingRemoteId(long remoteId, String trackingId) {
        return first(REMOTE_ID + " = ? AND " + BY_TRACKING_ID, new String[]{Long.toString(remoteId), trackingId});
    }

    /**
     * Latest means the highest sent time; for example, of messages sent at 100 and 250, the one
     * sent at 250. Returns null when the tracking ID has no messages.
     */
    public InboxMessage getLatestMessage(String trackingId) {
        return first(BY_TRACKING_ID, new String[]{trackingId});
    }

    public List<InboxMessage> getAllMessages(String trackingId) {
        return query(BY_TRACKING_ID, new String[]{trackingId}, null);
    }

    /**
     * Keeps the newest-first order of getAllMessages.
     */
    public List<Long> getAllRemoteIds(String trackingId) {
        List<Long> remoteIds = new ArrayList<>();
        for (InboxMessage message : getAllMessages(trackingId)) {
            remoteIds.add(message.getMessageId());
        }
        return remoteIds;
    }

    /**
     * @return {"remote id": read (0 or 1), ...} of the tracking ID's messages
     */
    public JSONObject getAllForHash(String trackingId) {
        JSONObject state = new JSONObject();
        for (InboxMessage message : getAllMessages(trackingId)) {
            try {
                // Keys are the remote ids as strings because JSON object keys must be strings. If
                // a remote id is stored twice, the older row's value is put last and wins.
                state.put(Long.toString(message.getMessageId()), message.isReadStatus() ? 1 : 0);
            } catch (JSONException e) {
                Logger.e("PribeLix-InboxUtility: ", "JSON Error in the inbox state", e);
            }
        }
        return state;
    }

    /**
     * @return the number of rows changed: 0 when the message is not stored or already read
     */
    public int setMessageAsRead(InboxMessage message) {
        ContentValues values = new ContentValues();
        values.put(READ, 1);
        // The read = 0 condition makes this change nothing on a row that is already read, so the
        // return value tells whether the unread count fell.
        return getWritableDatabase().update(TABLE, values, ID + " = ? AND " + READ + " = 0",
                new String[]{Integer.toString(message.getLocalDbId())});
    }

    public void deleteMessage(InboxMessage message) {
        // Deletes by local id only, so the message must have been read from this database. A
        // message built from JSON has local id 0, which AUTOINCREMENT never assigns, so deleting
        // it removes nothing.
        getWritableDatabase().delete(TABLE, ID + " = ?", new String[]{Integer.toString(message.getLocalDbId())});
    }

    public void deleteAllExpiredMessages(String trackingId) {
        // The condition expires > 0 spares messages that never expire. The cutoff is the current
        // time in seconds, to match the server's times: at 5,000,500 ms the cutoff is 5,000, so a
        // row expiring at 4,999 is deleted and one expiring at 5,000 is kept.
        getWritableDatabase().delete(TABLE, BY_TRACKING_ID + " AND " + EXPIRES + " > 0 AND " + EXPIRES + " < ?",
                new String[]{trackingId, Long.toString(System.currentTimeMillis() / 1000)});
    }

    public int getUnreadCount(String trackingId) {
        // Counts the matching rows without loading them; the long count is cast to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, BY_TRACKING_ID + " AND " + READ + " = 0",
                new String[]{trackingId});
    }

    private InboxMessage first(String selection, String[] selectionArgs) {
        List<InboxMessage> messages = query(selection, selectionArgs, "1");
        // Returns null when no row matches.
        return messages.isEmpty() ? null : messages.get(0);
    }

    private List<InboxMessage> query(String selection, String[] selectionArgs, String limit) {
        List<InboxMessage> messages = new ArrayList<>();
        // try-with-resources closes the cursor even if building a message throws. A null limit
        // means no limit.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, NEWEST_FIRST, limit)) {
            while (cursor.moveToNext()) {
                messages.add(new InboxMessage(cursor.getInt(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getInt(5) != 0, cursor.getLong(6),
                        cursor.getLong(7)));
            }
        }
        return messages;
    }
}
