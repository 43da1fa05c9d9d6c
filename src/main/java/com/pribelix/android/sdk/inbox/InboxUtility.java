package com.pribelix.android.sdk.inbox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.content.inbox.DatabaseHandler;
import com.pribelix.android.sdk.internal.content.inbox.GetInboxMessageResponseHandler;
import com.pribelix.android.sdk.internal.content.inbox.GetMessagesResponseHandler;
import com.pribelix.android.sdk.internal.content.inbox.InboxInfo;
import com.pribelix.android.sdk.internal.content.inbox.InboxService;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.event.EventService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for common operations on the SDK's Rich Inbox.
 */
@Singleton
public class InboxUtility {
    protected Context context;
    protected InboxInfo inboxInfo;
    protected Settings settings;
    protected InboxService inboxService;
    protected ConfigService configService;
    protected EventService eventService;
    /**
     * A single worker thread serializes syncs, so two calls never hit the remote state endpoint or
     * the database at the same time and trackingIdFromLastSync is only written by one thread.
     */
    private final ExecutorService syncService = Executors.newFixedThreadPool(1);
    private String trackingIdFromLastSync;

    @Inject
    protected InboxUtility(Context context,
                           InboxInfo inboxInfo,
                           Settings settings,
                           InboxService inboxService,
                           ConfigService configService,
                           EventService eventService) {
        this.context = context;
        this.inboxInfo = inboxInfo;
        this.settings = settings;
        this.inboxService = inboxService;
        this.configService = configService;
        this.eventService = eventService;
    }

    /**
     * Retrieves all the messages for the current device's tracking ID in a new thread.
     *
     * @param responseHandler the callback to execute when the request is finished
     */
    public void getMessagesFromPribeLix(final InboxMessagesResponseHandler responseHandler) {
        // The tracking ID is read on the caller's thread, so a sync queued before a tracking ID
        // change still runs against the ID that was current when it was requested.
        final String trackingId = settings.getTrackingId();
        syncService.execute(new Runnable() {
            @Override
            public void run() {
                getMessagesFromPribeLixAsync(responseHandler, trackingId);
            }
        });
    }

    /**
     * Returns if the inbox DB is to be used instead of querying the remote endpoint.
     *
     * @param trackingId the tracking ID to check
     */
    protected boolean isReturningLocalDatabaseResult(String trackingId) {
        // A different tracking ID from the last sync always forces a remote fetch, even inside the
        // time window. The first call has a null field, so it always fetches too.
        if (!trackingId.equals(trackingIdFromLastSync)) {
            return false;
        }
        Date lastSyncDate = this.settings.getInboxSyncDate();
        if (lastSyncDate == null) {
            return false;
        }
        // Default of 1 minute, configurable
        long configuredSyncTimeLimit = this.configService.integerValue(ConfigService.ConfigServiceType.INBOX, "sync_time_limit_s", 60);
        // Elapsed seconds are truncated by integer division. With the default of 60, a sync 59.9 s
        // ago still counts as fresh and one 60.0 s ago does not.
        return (new Date().getTime() - lastSyncDate.getTime())/1000 < configuredSyncTimeLimit;
    }

    /**
     * Runs on the sync thread and blocks it until the remote request finishes, so queued syncs run
     * one after another and each sees the sync date written by the one before.
     */
    private void getMessagesFromPribeLixAsync(final InboxMessagesResponseHandler responseHandler, final String trackingId) {
        if (isReturningLocalDatabaseResult(trackingId)) {
            if (responseHandler != null) {
                DatabaseHandler db = new DatabaseHandler(context);
                final List<InboxMessage> inboxMessages = db.getAllMessages(trackingId);
                db.close();
                // A local cache hit is delivered on the main thread, but the remote paths below
                // call onSuccess on whatever thread the callback arrives on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        responseHandler.onSuccess(inboxMessages);
                    }
                });
            }
            return;
        }
        // Released exactly once on every outcome: up to date, changes handled, or failure.
        // Otherwise the await below would block the single sync thread forever.
        final CountDownLatch syncLatch = new CountDownLatch(1);
        String tableHash = getTableHash(trackingId);
        Logger.d("DB Hash is: " + tableHash);
        GetMessagesResponseHandler getMessagesResponseHandler = new GetMessagesResponseHandler() {
            @Override
            public void onSuccess(final List<JSONObject> messages) {
                DatabaseHandler db = new DatabaseHandler(context);
                try {
                    // A null list means the local database is already up to date
                    if (messages == null) {
                        if (responseHandler != null) {
                            responseHandler.onSuccess(db.getAllMessages(trackingId));
                        }
                        syncLatch.countDown();
                    } else {
                        List<Long> remoteDBIds = db.getAllRemoteIds(trackingId);
                        JSONObject flaggedDeletions = new JSONObject();
                        // One count per server message. Messages fetched asynchronously count down
                        // in their own callbacks, and all others count down at once in
                        // handleMessageFromServer.
                        final CountDownLatch messageDownloadLatch = new CountDownLatch(messages.size());
                        for (JSONObject messageObject : messages) {
                            handleMessageFromServer(db, remoteDBIds, flaggedDeletions, messageObject, messageDownloadLatch);
                        }
                        // For the messages that exist in the local database but not on the remote server, delete them locally
                        for (Long remoteMessageId : remoteDBIds) {
                            db.deleteMessage(db.getMessageUsingRemoteId(remoteMessageId, trackingId));
                        }
                        // Replaces the stored flagged deletions with only the IDs re-sent for
                        // deletion in this pass, before the messages are handed on and a caller
                        // may flag another.
                        inboxInfo.setFlaggedDeletions(flaggedDeletions, trackingId);
                        if (responseHandler != null) {
                            // Waiting on the download latch must not block the main thread, so in
                            // that case the wait moves to a background task and the result is
                            // delivered in onPostExecute.
                            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                                new AsyncTask<Void, Void, Integer>() {
                                    @Override
                                    protected void onPostExecute(Integer integer) {
                                        super.onPostExecute(integer);
                                        DatabaseHandler db = new DatabaseHandler(context);
                                        responseHandler.onSuccess(db.getAllMessages(trackingId));
                                        db.close();
                                        syncLatch.countDown();
                                    }
                                    @Override
                                    protected Integer doInBackground(Void... voids) {
                                        try {
                                            // The wait is capped at 30 s and an interrupt is
                                            // swallowed, so the handler may receive a list that
                                            // lacks messages still downloading.
                                            messageDownloadLatch.await(30L, TimeUnit.SECONDS);
                                        } catch (InterruptedException e) {
                                        }
                                        return 0;
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                try {
                                    messageDownloadLatch.await(30l, TimeUnit.SECONDS);
                                } catch (InterruptedException e) {
                                }
                                DatabaseHandler dbAttachment = new DatabaseHandler(context);
                                final List<InboxMessage> inboxMessages = dbAttachment.getAllMessages(trackingId);
                                dbAttachment.close();
                                responseHandler.onSuccess(inboxMessages);
                                syncLatch.countDown();
                            }
                        } else {
                            syncLatch.countDown();
                        }
                    }
                } finally {
                    db.close();
                }
            }

            private void handleMessageFromServer(DatabaseHandler db, List<Long> remoteDBIds, JSONObject flaggedDeletions, JSONObject messageObject, final CountDownLatch messageDownloadLatch) {
                try {
                    final long remoteId = messageObject.getLong("id");
                    // If the inbox message is not in the local DB, we need to add it
                    final InboxMessage inboxMessage = db.getMessageUsingRemoteId(remoteId, trackingId);
                    // True only when a getInboxMessage request is in flight, whose own callback
                    // then counts the latch down. This prevents counting the same message twice.
                    boolean asyncMessageFetch = false;
                    if (inboxMessage == null) {
                        // Someone deleted this inbox message locally,
                        // but the delete API call did not go through
                        if (inboxInfo.isFlaggedForDeletion(remoteId, trackingId)) {
                            inboxService.deleteInboxMessage(remoteId, trackingId);
                            flaggedDeletions.put(Long.toString(remoteId), true);
                        } else {
                            inboxService.getInboxMessage(remoteId, trackingId, new GetInboxMessageResponseHandler() {
                                @Override
                                public void onFail() { messageDownloadLatch.countDown(); }
                                @Override
                                public void onSuccess(InboxMessage message) {
                                    DatabaseHandler localDB = new DatabaseHandler(context);
                                    try {
                                        localDB.addMessage(message, trackingId);
                                    } finally {
                                        localDB.close();
                                        messageDownloadLatch.countDown();
                                    }
                                }
                            });
                            asyncMessageFetch = true;
                        }
                    } else {
                        // Remove it from this list, so that remaining IDs are messages that exist locally but don't exist in the remote endpoint
                        remoteDBIds.remove(Long.valueOf(inboxMessage.getMessageId()));

                        int readFetchValue = messageObject.getInt("read");
                        // A server value of 0 means unread. If the local copy is already read, the
                        // read state is pushed to the server; any other value marks the local copy
                        // as read.
                        if (readFetchValue == 0) {
                            if (inboxMessage.isReadStatus()) {
                                inboxService.updateMessageReadStatus(remoteId, trackingId);
                            }
                        } else {
                            db.setMessageAsRead(inboxMessage);
                        }
                    }
                    if (!asyncMessageFetch) {
                        messageDownloadLatch.countDown();
                    }
                } catch (JSONException e) {
                    Logger.e("PribeLix-InboxUtility: ", "JSON Error in GetState", e);
                    messageDownloadLatch.countDown();
                }
            }

            @Override
            public void onFailure(String error){
                if (responseHandler != null) {
                    responseHandler.onFailure(error);
                }
                syncLatch.countDown();
            }
        };

        // Sends the hash of the local table so the server can answer with a null list when nothing
        // has changed.
        inboxService.getInboxState(tableHash, 0, new ArrayList<>(), trackingId, getMessagesResponseHandler);
        try {
            syncLatch.await();
        } catch (InterruptedException e) {
            Logger.w("InterruptedException thrown when getting the Inbox state:" + e);
        }
        // The sync date and tracking ID are recorded even after a failure or interrupt, so later
        // calls within the time limit serve the local database.
        this.settings.setInboxSyncDate(new Date());
        this.trackingIdFromLastSync = trackingId;
    }

    /**
     * Deletes the passed in message from the service as well as the local database.
     *
     * @param message The message to be deleted
     */
    public void deleteMessageFromDB(InboxMessage message){
        String trackingId = settings.getTrackingId();
        DatabaseHandler database = new DatabaseHandler(context);
        // The message is also flagged for deletion locally, so a later sync retries the remote
        // delete if this call fails and the server still returns the message.
        inboxService.deleteInboxMessage(message.getMessageId(), trackingId);
        database.deleteMessage(message);
        database.close();
        inboxInfo.flagForDeletion(message.getMessageId(), trackingId);
        eventService.registerEvent("Delete", "Rich Message Deleted", message.getPhash());
    }

    public void openMessage(InboxMessage message) {
        openMessage(message, null);
    }

    /**
     * Sends a request for reading a certain message to the remote server and marks it as read in the local
     * database. Also sends open event.
     * @param message The message to be read.
     * @param eventOrigin An identifier to set as the origin of the open event (e.g. Notification)
     */
    protected void openMessage(final InboxMessage message, String eventOrigin) {
        inboxService.updateMessageReadStatus(message.getMessageId(), settings.getTrackingId());
        // A null origin becomes an empty string, which gives labels such as "Rich  Message Opened"
        // with a double space.
        eventOrigin = (eventOrigin != null) ? eventOrigin : "";
        // Label and action are chosen from the read status before it is changed below, so a first
        // open reports "Read" and later opens report "Re-Read".
        String label = message.isReadStatus() ? "Rich " + eventOrigin + " Message Re-Read" : "Rich " + eventOrigin + " Message Opened";
        String eventAction = message.isReadStatus() ? "Re-Read" : "Read";
        settings.setPhash(message.getPhash());
        eventService.registerEvent(eventAction, label);
        DatabaseHandler db = new DatabaseHandler(context);
        int affectedRows = db.setMessageAsRead(message);
        db.close();
        // The in-memory object is updated only when the database row actually changed.
        if (affectedRows > 0) {
            message.setIsReadStatus(true);
        }
    }

    public InboxMessage getMessageForDisplay(int position) {
        DatabaseHandler dbHandler = new DatabaseHandler(context);
        InboxMessage message = dbHandler.getMessage(position);
        dbHandler.close();
        return message;
    }

    /**
     * Retrieves the latest message Id from the device's local database and returns it after marking it as read
     * @return The ID of the most recent message in the database
     */
    public int getLatestMessageId() {
        DatabaseHandler dbHandler = new DatabaseHandler(context);
        InboxMessage latestMessage = dbHandler.getLatestMessage(settings.getTrackingId());
        if (latestMessage == null) {
            dbHandler.close();
            Logger.w("No messages found for current tracking ID - returning -1");
            // -1 signals that no message exists for the current tracking ID.
            return -1;
        }
        dbHandler.setMessageAsRead(latestMessage);
        dbHandler.close();
        return latestMessage.getLocalDbId();
    }

    public void removeExpiredMessages() {
        DatabaseHandler dbHandler = new DatabaseHandler(context);
        dbHandler.deleteAllExpiredMessages(settings.getTrackingId());
        dbHandler.close();
    }

    /**
     * Loads all messages from the local database and returns them as a list.
     * @return All the the messages in the database
     */
    public List<InboxMessage> getAll() {
        DatabaseHandler database = new DatabaseHandler(context);
        List<InboxMessage> messages = database.getAllMessages(settings.getTrackingId());
        database.close();
        return messages;
    }

    /**
     * Returns the hash of the current state of the rich messaging database table
     *
     * @return The hash of the current table state
     */
    public String getTableHash() {
        return getTableHash(settings.getTrackingId());
    }

    private String getTableHash(String trackingId) {
        DatabaseHandler database = new DatabaseHandler(context);
        JSONObject jsonObj = database.getAllForHash(trackingId);
        database.close();

        Logger.d("PribeLix-InboxUtility: ", "GetState JSON String: " + jsonObj.toString());
        // The hash is computed over the JSON text, so any change in field order or content
        // produces a different hash and triggers a full state response.
        return md5(jsonObj.toString());
    }

    /**
     * Fetches the unread messages count from the local database.
     * @return The amount of unread messages in the database
     */
    public int getUnreadCount() {
        DatabaseHandler dbHandler = new DatabaseHandler(context);
        int unreadMessages = dbHandler.getUnreadCount(settings.getTrackingId());
        dbHandler.close();
        return unreadMessages;
    }

    private String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // Uses the platform default charset, so the hash depends on it for non-ASCII content.
            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            // An MD5 digest is 16 bytes, giving 32 lowercase hex characters, high nibble first.
            // For example, byte 0x3a becomes "3a".
            StringBuilder sb = new StringBuilder(hash.length << 1);
            for (byte hashByte : hash) {
                sb.append(Character.forDigit((hashByte & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(hashByte & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.e("PribeLix-InboxUtility: ", "Error Generating MD5", e);
            // Returns null when MD5 is unavailable, and that null is then sent to the server as
            // the table hash.
            return null;
        }
    }
}
