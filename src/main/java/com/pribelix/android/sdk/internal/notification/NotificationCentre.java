/*
 * Abstract base for reading the device's notification settings, with a shared pair of methods that
 * store and restore the last known settings as strings in Settings. Subclasses read the live state
 * from the system through getNotificationSettings. saveNotificationSettings writes each field with
 * toString, and getSavedNotificationSettings parses it back with fromString, so the string forms
 * on both sides must match.
 */
package com.pribelix.android.sdk.internal.notification;

import com.pribelix.android.sdk.internal.settings.Settings;

public abstract class NotificationCentre {


    /**
     * The one store that saveNotificationSettings writes to and getSavedNotificationSettings reads
     * from.
     */
    private Settings settings;

    public NotificationCentre(Settings settings) {
        this.settings = settings;
    }

    public abstract NotificationSettings getNotificationSettings();

    public NotificationSettings getSavedNotificationSettings() {
        NotificationSettings.NotificationSettingStatus notificationsStatus =
                NotificationSettings.NotificationSettingStatus.fromString(settings.getNotificationStatus());
        NotificationSettings.NotificationSettingStatus soundStatus =
                NotificationSettings.NotificationSettingStatus.fromString(settings.getNotificationSound());
        NotificationSettings.NotificationImportance importance =
                NotificationSettings.NotificationImportance.fromString(settings.getNotificationImportance());

        return new NotificationSettings.Builder()
                .notificationsStatus(notificationsStatus)
                .sound(soundStatus)
                .importance(importance)
                .build();
    }

    /**
     * The argument and all three of its fields must be non-null, because each field is turned into
     * a string with toString.
     */
    public void saveNotificationSettings(NotificationSettings notificationSettings) {
        settings.setNotificationStatus(notificationSettings.getNotifications().toString());
        settings.setNotificationSound(notificationSettings.getSound().toString());
        settings.setNotificationImportance(notificationSettings.getImportance().toString());
    }


}
