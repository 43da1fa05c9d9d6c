/*
 * Holds one inbox message, built either from the server's JSON, which has no local row yet, or
 * from a database row whose fields are already parsed. Every field is final except the local row
 * id and the read flag, and the read flag is the only one callers can change after construction.
 */
package com.pribelix.android.sdk.inbox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rich inbox message. The server sends {"id", "title", "content", "phash", "read", "sent",
 * "expires"}, with read 0 for unread and the times in seconds since 1970 (expires 0: never).
 */
public class InboxMessage {

    /**
     * Row id in the local inbox table; it is 0 for a message parsed from JSON, which is not tied
     * to any stored row.
     */
    private int localDbId;
    private final long messageId;
    private final String title;
    private final String content;
    private final String phash;
    private boolean readStatus;
    private final long sent;
    private final long expires;

    public InboxMessage(JSONObject message) throws JSONException {
        // Only "id" is required, so a message without it throws JSONException. Missing text fields
        // become "" and missing numbers 0, so a missing "read" means unread and a missing
        // "expires" means the message never expires.
        this(0, message.getLong("id"), message.optString("title"), message.optString("content"),
                message.optString("phash"), message.optInt("read") != 0, message.optLong("sent"),
                message.optLong("expires"));
    }

    public InboxMessage(int localDbId, long messageId, String title, String content, String phash,
                        boolean readStatus, long sent, long expires) {
        this.localDbId = localDbId;
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.phash = phash;
        this.readStatus = readStatus;
        this.sent = sent;
        this.expires = expires;
    }

    public int getLocalDbId() {
        return localDbId;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPhash() {
        return phash;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    /**
     * Changes only this object and leaves the stored row as it is;
     * DatabaseHandler.setMessageAsRead marks the row read.
     */
    public void setIsReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public long getSent() {
        return sent;
    }

    public long getExpires() {
        return expires;
    }
}
