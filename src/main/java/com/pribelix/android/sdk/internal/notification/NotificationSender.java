/*
 * Builds and posts a system notification from three kinds of input: a local call with text and a
 * string map, a Firebase RemoteMessage, or a geo JSON payload. Each public overload turns its
 * input into text, an optional title, a metadata Bundle and a phash, then calls the private
 * sendNotification. That method sets up NotificationCompat from Settings and takes a custom sound
 * and an optional big picture from the metadata. It then builds a tap intent carrying the phash
 * and metadata and posts the notification under the next id from Settings. Only the RemoteMessage
 * overload drops input with no phash.
 */
package com.pribelix.android.sdk.internal.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.internal.AppDetails;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSender {

    /**
     * Data keys read from a RemoteMessage: the body text and the optional title.
     */
    public static final String REMOTE_PUSH_KEY_NOTIFICATION_TEXT = "payload";
    public static final String REMOTE_PUSH_KEY_NOTIFICATION_TITLE_TEXT = "ol_push_title";
    /**
     * Keys of a geo JSON payload: messagecontent holds URI-encoded metadata JSON, pushtext holds
     * the body and phash the phash value.
     */
    public static final String GEO_KEY_METADATA = "messagecontent";
    public static final String GEO_KEY_NOTIFICATION_TEXT = "pushtext";
    public static final String GEO_KEY_PHASH = "phash";
    /**
     * Metadata keys: sound names a raw resource to play, and big_picture holds a URL whose image
     * is loaded for the expanded view.
     */
    public static final String METADATA_KEY_SOUND = "sound";
    public static final String METADATA_KEY_BIG_PICTURE = "big_picture";

    private Context context;
    private Settings settings;
    private HttpClient httpClient;
    private NotificationManager notificationManager;
    private Utils utils;
    private Options options;
    private AppDetails appDetails;

    @Inject
    public NotificationSender(Context context,
                              Settings settings,
                              HttpClient httpClient,
                              NotificationManager notificationManager,
                              Utils utils,
                              Options options,
                              AppDetails appDetails) {
        this.context = context;
        this.settings = settings;
        this.httpClient = httpClient;
        this.notificationManager = notificationManager;
        this.utils = utils;
        this.options = options;
        this.appDetails = appDetails;
    }

    /**
     * Only this path passes on notificationActivity. A null map gives empty metadata, and since no
     * title is given, the app name is used.
     */
    public void sendNotification(String textContent, Map<String,String> metadataMap, String phash, String notificationActivity) {
        Bundle metadata = MetadataBundleMapper.getBundle(metadataMap);
        Logger.d("Displaying local notification with text:\n" + textContent + "\nMetadata: " + metadata + "\nphash: " + phash + "\nNotification Activity: " + notificationActivity);
        sendNotification(textContent,null, metadata, phash, notificationActivity);
    }

    public void sendNotification(RemoteMessage remoteMessage) {
        Map<String,String> data = remoteMessage.getData();
        String phash = data.get(PribeLix.PUSH_INTENT_EXTRAS_PHASH_KEY);
        // Without a phash the payload is not treated as an SDK message, so nothing is shown.
        if (phash == null)  {
            Logger.e("Received Firebase notification that does not have a phash (key \"p\"). PribeLix does not recognise this payload, it will be ignored. Payload was:\n" + data);
            return;
        }
        Logger.d("Displaying Firebase RemoteMessage notification with data:\n" + data);
        String textContent = data.get(REMOTE_PUSH_KEY_NOTIFICATION_TEXT);
        // A missing payload key becomes empty text, so the builder and the big-text style always
        // get a non-null string.
        textContent = textContent == null ? "" : textContent;
        String titleText = data.get(REMOTE_PUSH_KEY_NOTIFICATION_TITLE_TEXT);
        // The whole data map becomes metadata, so the phash, text and title keys also end up as
        // intent extras, next to any sound or big_picture entries.
        Bundle metadata = MetadataBundleMapper.getBundle(data);
        sendNotification(textContent, titleText, metadata, phash, null);
    }

    public void sendNotification(JSONObject jsonPayload) throws JSONException {
        Logger.d("Displaying geo notification JSON payload:\n" + jsonPayload);
        // optString returns an empty string for a missing key, so here the text and phash are
        // empty rather than null.
        String textContent = jsonPayload.optString(GEO_KEY_NOTIFICATION_TEXT);
        String phash = jsonPayload.optString(GEO_KEY_PHASH);
        // The metadata string is URI-decoded before parsing; invalid JSON makes getBundle throw a
        // JSONException, which leaves this method before anything is posted.
        Bundle metadata = MetadataBundleMapper.getBundle(Uri.decode(jsonPayload.optString(GEO_KEY_METADATA)));
        sendNotification(textContent, null, metadata, phash, null);

    }

    /**
     * Runs all steps inline before posting, including loading the big picture through
     * httpClient.loadBitMap, so the caller waits for that load to finish.
     */
    private void sendNotification(String textContent, String titleText, Bundle metadata, String phash, String notificationActivity) {

        // Create the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, settings.getNotificationChannelId())
            .setContentText(textContent)
            .setSmallIcon(settings.getAppIcon())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true);

        // Set the title text; if it is not provided then use the app name.
        String contentTitle = titleText;
        // A null or empty title falls back to the app name, and the same title is used in both
        // expanded styles.
        if (contentTitle == null || contentTitle.isEmpty()) {
            contentTitle = appDetails.getAppName();
        }
        builder.setContentTitle(contentTitle);
        // BigTextStyle is the default expanded view; it is replaced below if a big picture loads.
        builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(textContent));

        // Set the colours for the notification.
        int iconBackgroundColor = settings.getIconBackgroundColor();
        // A stored value of -1 skips setColor, so no accent colour is set.
        if (iconBackgroundColor != -1) {
            builder.setColor(iconBackgroundColor);
        }

        // Set the big icon.
        if (settings.getLargeNotificationIcon() != -1) {
            // decodeResource may return null when the resource cannot be decoded as an image, and
            // then no large icon is set.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), settings.getLargeNotificationIcon());
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
        }

        // Set the default notification defaults - if a custom sound is set,
        // it will not override this and we remove the sound using Notification.DEFAULT_SOUND.
        int defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        boolean hasCustomSound = setCustomNotificationSound(builder, metadata);
        if (hasCustomSound) {
            // Example: with a custom sound, defaults becomes DEFAULT_VIBRATE | DEFAULT_LIGHTS, so
            // the default sound does not play as well; this is why the sound check must run before
            // setDefaults.
            defaults &= ~Notification.DEFAULT_SOUND;
        }
        builder.setDefaults(defaults);

        // Load the big picture for notification metadata containing a "big_picture" key.
        String bigPictureUrl = metadata.getString(METADATA_KEY_BIG_PICTURE);
        if (bigPictureUrl != null && !bigPictureUrl.isEmpty()) {
            try {
                Bitmap bigPicture = httpClient.loadBitMap(bigPictureUrl);
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(contentTitle);
                bigPictureStyle.bigPicture(bigPicture);
                bigPictureStyle.setSummaryText(textContent);
                builder.setStyle(bigPictureStyle);
            } catch (IOException e) {
                // On failure the BigTextStyle set earlier is kept and the notification is still
                // posted.
                Logger.e("Failed to load image for BigPicture style notification", e);
            }
        }

        // Try get the notification activity that was passed in, if not then use the default.
        Class activityToLaunch = options.notificationActivity;
        // When no name is given, or the named class cannot be loaded, options.notificationActivity
        // is launched instead.
        if (notificationActivity != null) {
            try {
                activityToLaunch = Class.forName(notificationActivity);
            }
            catch (ClassNotFoundException ex) {
                Logger.e("Could not find class " + notificationActivity + " that was provided as the notification activity. Using default class " + activityToLaunch + " instead.", ex);
            }
        }

        // Set up the activity triggered when clicking on the notification.
        Intent intent = new Intent(context, activityToLaunch);
        // The phash is added before the metadata, so a metadata entry under the same key would
        // overwrite it.
        intent.putExtra(PribeLix.PUSH_INTENT_EXTRAS_PHASH_KEY, phash);
        intent.putExtras(metadata);
        // NEW_TASK allows the start from a context outside an activity task; CLEAR_TOP brings an
        // existing instance of the target activity to the top instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Obtain a notification id and assign a pending intent.
        int notificationId = settings.getNextNotificationId();
        // The notification id is also the request code, and the same id is used to post, so a
        // later notification with a reused id replaces this one.
        builder.setContentIntent(utils.getPendingIntentActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT));

        // Deliver the notification.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        } else {
            Logger.e("Could not deliver notification because the NotificationManager was null!");
        }
    }

    private boolean setCustomNotificationSound(NotificationCompat.Builder builder, Bundle metaData) {
        String customSoundName = metaData.getString(METADATA_KEY_SOUND);
        if (customSoundName != null && !customSoundName.isEmpty()) {
            Resources resources = context.getResources();
            int soundResourceId = resources.getIdentifier(customSoundName, "raw", context.getPackageName());
            if (soundResourceId > 0) {
                Uri customNotificationSoundResUri = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(resources.getResourcePackageName(soundResourceId))
                        .appendPath(resources.getResourceTypeName(soundResourceId))
                        .appendPath(resources.getResourceEntryName(soundResourceId))
                        .build();
                Logger.d("Setting notification sound resource URI: " + customNotificationSoundResUri);
                builder.setSound(customNotificationSoundResUri);
                return true;
            } else {
                Logger.e("Could not find notification sound resource with name: " + customSoundName);
            }
        }
        return false;
    }

}
