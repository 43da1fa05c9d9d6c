/*
 * Keeps, for each tracking ID, a JSON object in private SharedPreferences whose keys are the
 * message ids flagged for deletion. Each method reads the whole object from its stored string, and
 * writers change it and store it back. The public methods are synchronized on the instance, so two
 * flags set through the same instance do not overwrite each other.
 */
package com.pribelix.android.sdk.internal.content.inbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelix.android.sdk.internal.settings.Settings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inbox messages deleted on this device whose delete request may not have reached the
 * server, per tracking ID, so that a later sync sends the delete again.
 */
public class InboxInfo {

    private static final String PREFS_FILE_NAME = "OL_INBOX_INFO";
    /**
     * The tracking ID is appended, so tracking ID "abc" is stored under "flagged_deletions_abc".
     */
    private static final String FLAGGED_DELETIONS_KEY = "flagged_deletions_";

    private final SharedPreferences preferences;

    @Inject
    public InboxInfo(Context context, Settings settings) {
        this.preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized boolean isFlaggedForDeletion(long messageId, String trackingId) {
        return getFlaggedDeletions(trackingId).has(Long.toString(messageId));
    }

    public synchronized void flagForDeletion(long messageId, String trackingId) {
        JSONObject flaggedDeletions = getFlaggedDeletions(trackingId);
        try {
            // The value true is never read; only whether the key is present counts.
            flaggedDeletions.put(Long.toString(messageId), true);
        } catch (JSONException e) {
            return;
        }
        setFlaggedDeletions(flaggedDeletions, trackingId);
    }

    public synchronized void setFlaggedDeletions(JSONObject flaggedDeletions, String trackingId) {
        // Replaces the whole set, so passing a smaller object clears flags. apply updates the
        // in-memory preferences at once and writes to disk later, so the next read already sees
        // the change.
        preferences.edit().putString(FLAGGED_DELETIONS_KEY + trackingId, flaggedDeletions.toString()).apply();
    }

    private JSONObject getFlaggedDeletions(String trackingId) {
        try {
            return new JSONObject(preferences.getString(FLAGGED_DELETIONS_KEY + trackingId, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
