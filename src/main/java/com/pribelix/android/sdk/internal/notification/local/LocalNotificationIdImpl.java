/*
 * Wraps the UUID of a scheduled WorkManager request so that LocalNotificationService can cancel
 * that request later. Equality, hashing and the string form all come from the UUID.
 */
package com.pribelix.android.sdk.internal.notification.local;

import com.pribelix.android.sdk.LocalNotificationId;

import java.util.UUID;

/**
 * The id of the WorkManager request that shows the notification.
 */
public class LocalNotificationIdImpl implements LocalNotificationId {

    private final UUID uuid;

    public LocalNotificationIdImpl(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalNotificationIdImpl && uuid.equals(((LocalNotificationIdImpl) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
