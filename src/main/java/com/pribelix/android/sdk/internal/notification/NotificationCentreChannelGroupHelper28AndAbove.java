/*
 * Reports whether a channel's group is blocked by looking the group up through
 * NotificationManagerCompat. A channel with no group, or whose group id the manager cannot find,
 * counts as not blocked; otherwise the group's own blocked flag decides.
 */
package com.pribelix.android.sdk.internal.notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;

import androidx.core.app.NotificationManagerCompat;

import javax.inject.Inject;

public class NotificationCentreChannelGroupHelper28AndAbove implements
        NotificationCentreChannelGroupHelper {

    /**
     * Set both by the constructor and by field injection, so it keeps whichever value was written
     * last.
     */
    @Inject
    NotificationManagerCompat notificationManagerCompat;

    @Inject
    NotificationCentreChannelGroupHelper28AndAbove(NotificationManagerCompat notificationManagerCompat) {
        this.notificationManagerCompat = notificationManagerCompat;
    }

    @Override
    public boolean isChannelGroupBlocked(NotificationChannel notificationChannel) {

        // Check if the Channel Group is blocked
        String channelGroupId = notificationChannel.getGroup();
        if (channelGroupId == null) return false;
        NotificationChannelGroup notificationChannelGroup =
                notificationManagerCompat.getNotificationChannelGroup(channelGroupId);
        if (notificationChannelGroup == null) return false;
        return notificationChannelGroup.isBlocked();
    }
}
