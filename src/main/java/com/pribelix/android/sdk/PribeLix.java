/*
 * Public SDK entry point: an abstract API whose stored instance, a PribeLixImpl, is created by
 * init and reached through getInstance. init uses double-checked locking on the class and
 * validates its arguments only while no instance exists. Later calls return the existing instance
 * and ignore their arguments. getInstance throws until init has succeeded, and isInitialised lets
 * callers check first. Push intent extras use the key constants and action values declared here.
 */
package com.pribelix.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.pribelix.android.sdk.callbacks.GetTagResponseHandler;
import com.pribelix.android.sdk.callbacks.RegisterDeviceTokenResponseHandler;
import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.inbox.InboxUtility;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.notification.NotificationSettings;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationMetadataBundleImpl;
import com.pribelix.android.sdk.internal.settings.Validation;
import com.pribelix.android.sdk.tracking.tag.TagType;

import java.util.List;

import org.json.JSONObject;

public abstract class PribeLix {

    /**
     * Keys for extras in a push intent; the value under the action key is one of the enum's short
     * codes.
     */
    public static final String PUSH_INTENT_EXTRAS_ACTION_KEY = "ol_ac";
    public static final String PUSH_INTENT_EXTRAS_PHASH_KEY = "p";

    /**
     * Each constant's toString returns its short code rather than the constant name, so
     * INBOX.toString() gives "ri". Compare extras against toString(), not name().
     */
    public enum PUSH_INTENT_EXTRAS_ACTION_VALUE {
        INBOX("ri"),
        INTERSTITIAL("int");

        private final String value;

        PUSH_INTENT_EXTRAS_ACTION_VALUE(String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "ol_notifications_channel";

    /**
     * Read without a lock in init and isInitialised, so it is volatile: no thread sees a partly
     * constructed instance.
     */
    protected static volatile PribeLix instance;

    /**
     * Validation runs inside the lock and before construction. A failed check throws
     * IllegalArgumentException and leaves instance null, so init can be retried. Once an instance
     * is set, the fast path returns without locking. For example, a second call with null options
     * still returns the first instance.
     */
    public static PribeLix init(Application application, Options options) {
        if (instance == null) {
            synchronized (PribeLix.class) {
                // Second check inside the lock: two threads can both pass the outer check, and
                // only the first to take the lock may construct.
                if (instance == null) {
                    Logger.d("PribeLix: Initialising SDK with options...");
                    if (application == null) {
                        throw new IllegalArgumentException("Application cannot be null.");
                    }
                    if (options == null) {
                        throw new IllegalArgumentException("Options cannot be null.");
                    }
                    if (!Validation.isValidAppKey(options.appKey)) {
                        throw new IllegalArgumentException("App key was invalid - check log output for more details.");
                    }
                    if (options.notificationActivity == null) {
                        throw new IllegalArgumentException("Options.notificationActivity cannot be null.");
                    }
                    // -1 is the Options default, so an icon that was never assigned is rejected
                    // here.
                    if (options.notificationSmallIcon == -1) {
                        throw new IllegalArgumentException("Options.statusBarIcon must be set to a valid drawable resource.");
                    }
                    instance = new PribeLixImpl(application, options);
                }
            }
        }
        return instance;
    }

    /**
     * Throws IllegalStateException instead of returning null before init succeeds. Callers that
     * must not throw can test isInitialised first.
     */
    public static synchronized PribeLix getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please initialise the PribeLix SDK with init() before getting the singleton.");
        }
        return instance;
    }

    /**
     * Unlocked volatile read; it returns true as soon as init has stored the instance.
     */
    public static boolean isInitialised() {
        return instance != null;
    }

    public abstract String getAppKey();

    public abstract String getTrackingId();

    public abstract String getVersion();

    public abstract NotificationSettings getNotificationSettings();

    public abstract void setTrackingID(String trackingId);

    public abstract String getDeviceId();

    public abstract String getDeviceToken();

    public abstract boolean isSessionInProgress();

    public abstract InboxUtility getInboxUtility();

    public abstract void unregisterDevice();

    public abstract void registerDeviceWithToken(String token, RegisterDeviceTokenResponseHandler handler);

    public abstract void setTag(String tagName, String tagValue, TagType type);

    public abstract void batchSetTag(List<JSONObject> tags);

    public abstract void deleteAllTags();

    public abstract void getTag(String tagName, GetTagResponseHandler handler);

    public abstract void registerEvent(String event, String label);

    public abstract void registerEvent(String event, String label, String phash);

    public abstract void setPhash(String phash);

    public abstract String getPhash();

    public abstract void trackNotificationOpen(Intent intent);

    public abstract void clearAllDeliveredNotifications();

    public abstract void displayInterstitial(Placement placement, Intent actionIntent, Activity activity);

    public abstract void displayFirebaseNotification(@NonNull RemoteMessage remoteMessage);

    public abstract LocalNotificationId scheduleLocalNotification(String notificationText, String customDataString, long secondsFromNow, LocalNotificationMetadataBundle localNotificationMetadataBundle, Class<? extends Activity> activityClass);

    public abstract LocalNotificationId scheduleLocalNotification(String notificationText, String customDataString, long secondsFromNow);

    public abstract void cancelScheduledLocalNotification(LocalNotificationId localNotificationId);

    public abstract void cancelAllScheduledLocalNotifications();

    /**
     * Static, so a metadata bundle can be built without touching the instance; each call returns a
     * new LocalNotificationMetadataBundleImpl.
     */
    public static LocalNotificationMetadataBundle createLocalNotificationMetadataBundle() {
        return new LocalNotificationMetadataBundleImpl();
    }

}
