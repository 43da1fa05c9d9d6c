package com.pribelix.android.sdk.inbox;

import java.util.List;

/**
 * Receives the inbox messages of the current tracking ID after a sync.
 */
public interface InboxMessagesResponseHandler {

    void onSuccess(List<InboxMessage> messages);

    /**
     * Receives a description of why the sync failed, in place of the messages.
     */
    void onFailure(String error);
}
