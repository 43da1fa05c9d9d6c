/*
 * Schedules local notifications by packing the text, metadata and target activity name into
 * WorkManager input Data. It then enqueues a delayed one-time request for LocalNotificationWorker,
 * tagged so that all such requests can be cancelled together. The returned id wraps the request
 * UUID and is what cancels a single notification. getMetadata rebuilds the metadata map from Data
 * of the shape written here. Notifications that were already delivered are cleared through
 * NotificationManager.
 */
package com.pribelix.android.sdk.internal.notification.local;

import android.app.Activity;
import android.app.NotificationManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pribelix.android.sdk.LocalNotificationId;
import com.pribelix.android.sdk.LocalNotificationMetadataBundle;
import com.pribelix.android.sdk.internal.jobs.LocalNotificationWorker;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules local notifications as delayed WorkManager requests, which LocalNotificationWorker
 * turns into notifications.
 */
public class LocalNotificationService {

    /**
     * Every request enqueued here carries this tag, so cancelAllScheduledNotifications reaches all
     * of them.
     */
    private static final String WORK_TAG = "com.pribelix.sdk.LOCAL_NOTIFICATION";
    /**
     * The intent extra that gives the opened activity the notification's custom data.
     */
    public static final String CUSTOM_DATA_KEY = "customData";
    public static final String DATA_TEXT = "text";
    /**
     * The metadata map is stored under this key as a single JSON string, because Data holds only
     * flat values.
     */
    private static final String DATA_METADATA = "metadata";
    public static final String DATA_ACTIVITY = "activity";

    private final WorkManager workManager;
    private final NotificationManager notificationManager;

    @Inject
    public LocalNotificationService(Settings settings,
                                    HttpClient httpClient,
                                    WorkManager workManager,
                                    NotificationManager notificationManager,
                                    UrlBuilder urlBuilder) {
        this.workManager = workManager;
        this.notificationManager = notificationManager;
    }

    /**
     * @param metadataBundle may be null.
     * @param activityClass the activity the notification opens; null opens Options.notificationActivity.
     */
    public LocalNotificationId scheduleLocalNotification(String notificationText, String customData, long secondsFromNow,
                                                         LocalNotificationMetadataBundle metadataBundle,
                                                         Class<? extends Activity> activityClass) {
        // Custom data is put in after the bundle, so it wins over a bundle entry that uses the key
        // "customData".
        Map<String, String> metadata = new HashMap<>();
        if (metadataBundle != null) {
            // The cast requires a bundle made by this SDK; any other implementation throws
            // ClassCastException.
            metadata.putAll(((LocalNotificationMetadataBundleImpl) metadataBundle).getMetadata());
        }
        if (customData != null) {
            metadata.put(CUSTOM_DATA_KEY, customData);
        }
        // All metadata values are strings, so the JSON is flat, for example
        // {"customData":"x","level":"3"}.
        Data data = new Data.Builder()
                .putString(DATA_TEXT, notificationText)
                .putString(DATA_METADATA, new JSONObject(metadata).toString())
                .putString(DATA_ACTIVITY, activityClass == null ? null : activityClass.getName())
                .build();
        // The delay counts from enqueue. For example, 3600 runs the worker about an hour later,
        // and 0 runs it as soon as WorkManager allows.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LocalNotificationWorker.class)
                .setInitialDelay(secondsFromNow, TimeUnit.SECONDS)
                .setInputData(data)
                .addTag(WORK_TAG)
                .build();
        workManager.enqueue(request);
        Logger.d("Scheduled local notification " + request.getId() + " in " + secondsFromNow + " s");
        // The request's id is the handle that cancelScheduledLocalNotification takes.
        return new LocalNotificationIdImpl(request.getId());
    }

    public void cancelScheduledLocalNotification(LocalNotificationId localNotificationId) {
        // The same cast rule as for scheduling applies: the id must come from
        // scheduleLocalNotification.
        workManager.cancelWorkById(((LocalNotificationIdImpl) localNotificationId).getUuid());
    }

    public void cancelAllScheduledNotifications() {
        workManager.cancelAllWorkByTag(WORK_TAG);
    }

    /**
     * Removes every notification of this app from the status bar.
     */
    public void clearAllDeliveredNotifications() {
        notificationManager.cancelAll();
    }

    /**
     * The metadata a scheduled request carries, custom data included.
     */
    public Map<String, String> getMetadata(Data inputData) {
        Map<String, String> metadata = new HashMap<>();
        String raw = inputData.getString(DATA_METADATA);
        // Data without this key gives an empty map rather than null.
        if (raw == null) {
            return metadata;
        }
        try {
            JSONObject json = new JSONObject(raw);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString converts non-string JSON values to strings, although the values
                // written by this class are already strings.
                metadata.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            Logger.e("Local notification metadata was unreadable", e);
        }
        return metadata;
    }
}
