/*
 * Builds notification settings from the notification manager alone, without looking at any
 * channel. The app-wide enabled switch and the manager-level importance are read live on each
 * call, and sound is always reported as UNKNOWN. Settings goes only to the base class, which uses
 * it to save and restore values.
 */
package com.pribelix.android.sdk.internal.notification;

import androidx.core.app.NotificationManagerCompat;

import com.pribelix.android.sdk.internal.notification.NotificationSettings.NotificationImportance;
import com.pribelix.android.sdk.internal.settings.Settings;

import javax.inject.Inject;

public class NotificationCentre25AndBelow extends NotificationCentre {

    private NotificationManagerCompat notificationManagerCompat;

    @Inject
    public NotificationCentre25AndBelow(NotificationManagerCompat notificationManagerCompat,
                                        Settings settings) {
        super(settings);
        this.notificationManagerCompat = notificationManagerCompat;
    }

    @Override
    public NotificationSettings getNotificationSettings() {

        // Maps the app-wide boolean to ENABLED or DISABLED, so this field is never UNKNOWN here.
        NotificationSettings.NotificationSettingStatus notificationsStatus =
                this.notificationManagerCompat.areNotificationsEnabled() ?
                        NotificationSettings.NotificationSettingStatus.ENABLED : NotificationSettings.NotificationSettingStatus.DISABLED ;

        NotificationImportance importance =
                NotificationImportance.fromSystem(this.notificationManagerCompat.getImportance());

        // Nothing about sound is read at this level, so the sound status is fixed at UNKNOWN.
        NotificationSettings.NotificationSettingStatus soundStatus = NotificationSettings.NotificationSettingStatus.UNKNOWN;

        return new NotificationSettings.Builder()
                .notificationsStatus(notificationsStatus)
                .importance(importance)
                .sound(soundStatus)
                .build();
    }
}
