/*
 * Channel-group check that never reports a block: it ignores the channel and always returns false.
 * With this helper, only the app switch and the channel importance decide whether notifications
 * are enabled.
 */
package com.pribelix.android.sdk.internal.notification;

import android.app.NotificationChannel;

import javax.inject.Inject;

public class NotificationCentreChannelGroupHelper26To27 implements
        NotificationCentreChannelGroupHelper {

    @Inject
    public NotificationCentreChannelGroupHelper26To27() {

    }

    @Override
    public boolean isChannelGroupBlocked(NotificationChannel  notificationChannel) {
        return false;
    }
}
