/*
 * Holds a snapshot of the user's notification permission, sound and importance as immutable values
 * made through Builder. Two enums convert these values to and from their lowercase wire strings.
 * equals and hashCode compare all three fields, so callers can tell whether the current settings
 * differ from a saved copy. Values outside the known set, whether strings or the system's
 * importance constants, map to UNKNOWN rather than failing.
 */
package com.pribelix.android.sdk.internal.notification;

import android.app.NotificationManager;

/**
 * What the user allows for this app's notifications: on or off, sound, and importance.
 */
public class NotificationSettings {

    public enum NotificationSettingStatus {
        ENABLED("enabled"),
        DISABLED("disabled"),
        UNKNOWN("unknown");

        private final String value;

        NotificationSettingStatus(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * The inverse of toString; anything else reads as UNKNOWN.
         */
        public static NotificationSettingStatus fromString(String value) {
            for (NotificationSettingStatus status : values()) {
                // equals is called on the constant's value, so a null argument matches nothing and
                // yields UNKNOWN.
                if (status.value.equals(value)) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    public enum NotificationImportance {
        NONE("none"),
        MIN("min"),
        LOW("low"),
        DEFAULT("default"),
        HIGH("high"),
        UNKNOWN("unknown");

        private final String value;

        NotificationImportance(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * This is the inverse of toString. Unrecognized or null strings give UNKNOWN; for example,
         * "HIGH" in upper case does not match "high".
         */
        public static NotificationImportance fromString(String value) {
            for (NotificationImportance importance : values()) {
                if (importance.value.equals(value)) {
                    return importance;
                }
            }
            return UNKNOWN;
        }

        /**
         * Maps NotificationManager's IMPORTANCE_ levels; MAX counts as HIGH, UNSPECIFIED as
         * UNKNOWN.
         */
        public static NotificationImportance fromSystem(int importance) {
            switch (importance) {
                case NotificationManager.IMPORTANCE_NONE:
                    return NONE;
                case NotificationManager.IMPORTANCE_MIN:
                    return MIN;
                case NotificationManager.IMPORTANCE_LOW:
                    return LOW;
                case NotificationManager.IMPORTANCE_DEFAULT:
                    return DEFAULT;
                case NotificationManager.IMPORTANCE_HIGH:
                case NotificationManager.IMPORTANCE_MAX:
                    return HIGH;
                default:
                    return UNKNOWN;
            }
        }
    }

    private final NotificationSettingStatus notifications;
    private final NotificationSettingStatus sound;
    private final NotificationImportance importance;

    /**
     * The builder's fields are copied, so later builder calls don't change an instance that is
     * already built.
     */
    private NotificationSettings(Builder builder) {
        notifications = builder.notifications;
        sound = builder.sound;
        importance = builder.importance;
    }

    public NotificationSettingStatus getNotifications() {
        return notifications;
    }

    public NotificationSettingStatus getSound() {
        return sound;
    }

    public NotificationImportance getImportance() {
        return importance;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotificationSettings)) {
            return false;
        }
        NotificationSettings other = (NotificationSettings) o;
        // Enum constants are singletons, so == compares them correctly. A null argument fails the
        // instanceof check above.
        return notifications == other.notifications && sound == other.sound && importance == other.importance;
    }

    @Override
    public int hashCode() {
        // The fields are combined in the same order equals checks them, so equal settings always
        // hash equally.
        return (notifications.hashCode() * 31 + sound.hashCode()) * 31 + importance.hashCode();
    }

    /**
     * Fields left unset are UNKNOWN.
     */
    public static class Builder {
        /**
         * Because of these defaults, a caller that knows only some values still gets a complete
         * object. For example, new Builder().sound(ENABLED).build() has UNKNOWN notifications and
         * importance.
         */
        private NotificationSettingStatus notifications = NotificationSettingStatus.UNKNOWN;
        private NotificationSettingStatus sound = NotificationSettingStatus.UNKNOWN;
        private NotificationImportance importance = NotificationImportance.UNKNOWN;

        public Builder notificationsStatus(NotificationSettingStatus notifications) {
            this.notifications = notifications;
            return this;
        }

        public Builder sound(NotificationSettingStatus sound) {
            this.sound = sound;
            return this;
        }

        public Builder importance(NotificationImportance importance) {
            this.importance = importance;
            return this;
        }

        public NotificationSettings build() {
            return new NotificationSettings(this);
        }
    }
}
