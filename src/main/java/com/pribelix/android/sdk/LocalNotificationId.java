package com.pribelix.android.sdk;

import com.pribelix.android.sdk.internal.notification.local.LocalNotificationIdImpl;

import java.util.UUID;

/**
 * Represents the identifier for a local notification scheduled via
 * the {@link PribeLix#scheduleLocalNotification(String, String, long)} method.
 */
public interface LocalNotificationId {

    /**
     * @return {@code true} if this {@link LocalNotificationId} is equal to the specified {@code o}.
     */
    @Override
    boolean equals(Object o);

    /**
     * @return The hash code of this {@link LocalNotificationId}.
     */
    @Override
    int hashCode();

    /**
     * @return The string representation of this {@link LocalNotificationId}.
     */
    @Override
    String toString();

    /**
     * Creates a {@link LocalNotificationId} from the specified {@link String}.
     *
     * @param notificationId The ID of the local notification.
     * @return A {@link LocalNotificationId}
     * @throws IllegalArgumentException If the {@code notificationId} is invalid.
     */
    static LocalNotificationId fromString(String notificationId) {
        // The identifier text must parse as a UUID, for example
        // "123e4567-e89b-12d3-a456-426614174000".
        try {
            UUID uuid = UUID.fromString(notificationId);
            return new LocalNotificationIdImpl(uuid);
        }
        catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("The LocalNotificationId string provided was invalid: " + notificationId);
        }
    }

}
