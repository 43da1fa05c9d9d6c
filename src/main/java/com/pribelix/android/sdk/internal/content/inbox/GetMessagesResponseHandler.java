package com.pribelix.android.sdk.internal.content.inbox;

import org.json.JSONObject;

import java.util.List;

/**
 * Receives the inbox state from the server: one {"id", "read"} object per message, or null when
 * the local database is up to date.
 */
public interface GetMessagesResponseHandler {

    /**
     * Check for null before iterating: null stands for up to date, not for no messages.
     */
    void onSuccess(List<JSONObject> messages);

    void onFailure(String error);
}
