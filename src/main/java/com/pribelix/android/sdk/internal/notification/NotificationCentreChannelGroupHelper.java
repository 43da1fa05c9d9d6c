/*
 * Contract for deciding whether the group a notification channel belongs to is blocked, so that
 * each Android version range can supply its own check.
 */
package com.pribelix.android.sdk.internal.notification;

import android.app.NotificationChannel;

public interface NotificationCentreChannelGroupHelper {

    boolean isChannelGroupBlocked(NotificationChannel notificationChannel);
}
