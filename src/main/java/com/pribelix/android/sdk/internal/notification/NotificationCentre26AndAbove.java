/*
 * Works out the effective notification state by combining the app-wide switch with the state of
 * the SDK's configured channel and, through the injected helper, that channel's group. If no
 * channel exists under the id from Settings, only the app-wide switch counts, and importance and
 * sound stay UNKNOWN. Otherwise importance comes from the channel and sound is ENABLED when the
 * channel has a sound URI. Notifications then count as enabled only if the app switch, the channel
 * importance and the group all allow them.
 */
package com.pribelix.android.sdk.internal.notification;

import android.app.NotificationChannel;

import androidx.core.app.NotificationManagerCompat;

import com.pribelix.android.sdk.internal.notification.NotificationSettings.NotificationImportance;
import com.pribelix.android.sdk.internal.settings.Settings;

import javax.inject.Inject;

public class NotificationCentre26AndAbove extends NotificationCentre {

    private NotificationManagerCompat notificationManagerCompat;

    /**
     * Kept here as well as in the base class so this class can read the channel id; both fields
     * hold the same Settings passed to the constructor.
     */
    private Settings settings;

    private NotificationCentreChannelGroupHelper channelGroupHelper;

    @Inject
    public NotificationCentre26AndAbove(NotificationManagerCompat notificationManagerCompat,
                                        Settings settings,
                                        NotificationCentreChannelGroupHelper channelGroupHelper) {
        super(settings);
        this.notificationManagerCompat = notificationManagerCompat;
        this.settings = settings;
        this.channelGroupHelper = channelGroupHelper;
    }

    @Override
    public NotificationSettings getNotificationSettings() {

        NotificationSettings.NotificationSettingStatus soundStatus = NotificationSettings.NotificationSettingStatus.UNKNOWN;
        NotificationImportance importance = NotificationImportance.UNKNOWN;
        // Starting value; each later check can only turn it from true to false, never back to
        // true.
        boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();

        // Check the notification channel status
        NotificationChannel notificationChannel =
                notificationManagerCompat.getNotificationChannel(settings.getNotificationChannelId());
        if (notificationChannel != null) {

            // Convert the notification channel importance to the correct Notification importance.
            importance = NotificationImportance.fromSystem(notificationChannel.getImportance());

            // A channel whose importance maps to NONE counts as turned off, even when the app-wide
            // switch is on.
            boolean channelImportanceAllows =
                    importance != NotificationImportance.NONE;

            notificationsEnabled = notificationsEnabled && channelImportanceAllows;

            // Get if notifications should play a sound
            boolean sound = notificationChannel.getSound() != null;
            soundStatus = sound ? NotificationSettings.NotificationSettingStatus.ENABLED :
                    NotificationSettings.NotificationSettingStatus.DISABLED;

            // Check if the Channel Group is blocked
            notificationsEnabled = notificationsEnabled
                    && !channelGroupHelper.isChannelGroupBlocked(notificationChannel);
        }

        // Example: app switch on, channel importance other than NONE, but group blocked gives
        // DISABLED; app switch on with no channel found gives ENABLED.
        NotificationSettings.NotificationSettingStatus notificationsStatus =
                notificationsEnabled ? NotificationSettings.NotificationSettingStatus.ENABLED : NotificationSettings.NotificationSettingStatus.DISABLED;

        return new NotificationSettings.Builder()
                .notificationsStatus(notificationsStatus)
                .importance(importance)
                .sound(soundStatus)
                .build();
    }

}
