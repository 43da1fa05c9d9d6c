package com.pribelix.android.sdk;

/**
 * Extra values a local notification carries into the intent of the activity it opens; the keys
 * "sound" (a raw resource name) and "big_picture" (an image URL) also style the notification.
 * Made by {@link PribeLix#createLocalNotificationMetadataBundle()}.
 */
public interface LocalNotificationMetadataBundle {

    /**
     * Returns the bundle type, so calls can be chained.
     */
    LocalNotificationMetadataBundle put(String key, String value);
}
