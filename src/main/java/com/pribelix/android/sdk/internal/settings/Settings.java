package com.pribelix.android.sdk.internal.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.pribelix.android.sdk.PribeLix;

import java.util.Date;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per component, so the in-memory session state below is shared across the SDK and is
 * lost when the process dies, unlike the values kept in preferences.
 */
@Singleton
public class Settings {
    private static final String OL_INTERNAL_PREFS_FILE_NAME = "OL_PREFERENCES_KEY";
    private static final String APP_KEY_KEY = "OL_APP_KEY";
    private static final String DEVICE_UUID_KEY = "OL_DEVICE_UUID";
    private static final String TRACKING_ID_KEY = "OL_TRACKING_ID";
    private static final String PREVIOUS_TRACKING_ID_KEY = "OL_PREVIOUS_TRACKING_ID";
    private static final String APP_ICON_KEY = "OL_APP_ICON_KEY";
    private static final String SDK_INSTALL_DATE_KEY = "OL_LIBRARY_INSTALL_DATE";
    private static final String DEVICE_TOKEN_KEY = "OL_DEVICE_TOKEN";
    private static final String INBOX_SYNC_DATE_KEY = "OL_RICH_SYNC_DATE";
    private static final String NOTIFICATION_CHANNEL_ID = "OL_NOTIFICATION_CHANNEL_ID";
    private static final String LAST_NOTIFICATION_ID = "LAST_NOTIFICATION_ID";
    private static final String CONTAINER_VERSION = "CONTAINER_VERSION";
    private static final String CONTAINER_NAME = "CONTAINER_NAME";
    private static final String CONTAINER_OL_SDK_VERSION = "CONTAINER_OL_SDK_VERSION";
    private static final String SDK_VERSION_NUMBER = "3.0.0";
    private static final String TOTAL_SESSION_LENGTH_KEY = "OL_TOTAL_SESSION_LENGTH";
    private static final String SESSION_COUNT_KEY = "OL_SESSION_COUNT";
    private static final String APP_ICON_BACKGROUND_KEY = "OL_APP_ICON_BACKGROUND_COLOR_SKEY";

    private static final String NOTIFICATION_SETTING_STATUS_KEY = "OL_NOTIFICATION_SETTING_STATUS_KEY";
    private static final String NOTIFICATION_SETTING_SOUND_KEY = "OL_NOTIFICATION_SETTING_SOUND_KEY";
    private static final String NOTIFICATION_SETTING_IMPORTANCE_KEY = "OL_NOTIFICATION_SETTING_IMPORTANCE_KEY";

    private SharedPreferences preferences;
    private Context context;
    private String mSessionId;
    /**
     * Never null: the setter maps null to an empty string and session end resets it.
     */
    private String phash = "";
    private Activity currentActivity;
    // Set once an interstitial message has been displayed; cleared at session end
    private boolean appOpenInterstitialShown;
    // Set once a push message has been opened; cleared at session end
    private boolean pushMessageOpened;

    private long pribeLixSDKInstallTime;
    /**
     * Held only in memory, so it must be set again after every process start; -1 means no icon has
     * been set.
     */
    private int largeNotificationIcon = -1;

    /**
     * Constructor.
     *
     * @param context Context used to access the shared preferences.
     */
    @Inject
    public Settings(final Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(OL_INTERNAL_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gets the name of the notification channel Id.
     *
     * @return the name of the notification channel Id.
     */
    public String getNotificationChannelId() {
        return preferences.getString(NOTIFICATION_CHANNEL_ID,
                PribeLix.DEFAULT_NOTIFICATION_CHANNEL_ID);
    }

    /**
     * Sets the name of the notification channel Id.
     *
     * @param notificationChannelId The name of the notification channel Id.
     */
    public void setNotificationChannelId(String notificationChannelId) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(NOTIFICATION_CHANNEL_ID, notificationChannelId);
        editor.apply();
    }

    /**
     * Gets the notification status from shared preferences
     *
     * @return app notification status
     */
    public String getNotificationStatus() {
        return preferences.getString(NOTIFICATION_SETTING_STATUS_KEY, "");
    }

    /**
     * Updates notification status from shared preferences
     *
     * @param notificationStatus updated notification status
     */
    public void setNotificationStatus(String notificationStatus) {
        preferences.edit().putString(NOTIFICATION_SETTING_STATUS_KEY, notificationStatus).apply();
    }

    /**
     * Gets the notification sound from shared preferences
     *
     * @return app notification sound
     */
    public String getNotificationSound() {
        return preferences.getString(NOTIFICATION_SETTING_SOUND_KEY, "");
    }

    /**
     * Updates notification sound from shared preferences
     *
     * @param notificationSound updated notification sound
     */
    public void setNotificationSound(String notificationSound) {
        preferences.edit().putString(NOTIFICATION_SETTING_SOUND_KEY, notificationSound).apply();
    }

    /**
     * Gets the notification importance from shared preferences
     *
     * @return app notification importance
     */
    public String getNotificationImportance() {
        return preferences.getString(NOTIFICATION_SETTING_IMPORTANCE_KEY, "");
    }

    /**
     * Updates notification importance from shared preferences
     *
     * @param notificationImportance updated notification importance
     */
    public void setNotificationImportance(String notificationImportance) {
        preferences.edit().putString(NOTIFICATION_SETTING_IMPORTANCE_KEY, notificationImportance).apply();
    }

    /**
     * Returns the icon used for push notifications.
     *
     * @return application's icon for push notifications.
     */
    public int getAppIcon() {
        return preferences.getInt(APP_ICON_KEY, 0);
    }

    /**
     * Sets the resource identifier for an icon supported by android for application's icon.
     *
     * @param appIcon application's icon.
     */
    public void setAppIcon(final int appIcon) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(APP_ICON_KEY, appIcon);
        editor.apply();
    }

    /**
     * Returns application's icon for push notifications
     *
     * @return an int representing the icon to be used alongside push notifications.
     */
    public int getLargeNotificationIcon() {
        return largeNotificationIcon;
    }

    /**
     * Sets the icon to be used alongside push notifications.
     *
     * @param largeNotificationIcon Icon identifier for the push notification icon.
     */
    public void setLargeNotificationIcon(final int largeNotificationIcon) {
        this.largeNotificationIcon = largeNotificationIcon;
    }

    /**
     * Returns the background color for notification icon.
     *
     * @return the stored background color, or -1 if none is set
     */
    public int getIconBackgroundColor() {
        final String notificationIconBackgroundHexColor = preferences.getString(APP_ICON_BACKGROUND_KEY, null);
        // A stored value is always written by the setter in #RRGGBB form, so parseColor yields an
        // opaque colour; -1 doubles as the "unset" marker and equals opaque white, so white cannot
        // be told apart from no colour.
        return notificationIconBackgroundHexColor != null ? Color.parseColor(notificationIconBackgroundHexColor) : -1;
    }

    /**
     * Sets the background color for notification icon, stored in #RRGGBB format.
     */
    public void setIconBackgroundColor(int notificationIconBackgroundHexColor) {
        // The mask drops the alpha byte, so 0x80FF0000 is stored as "#FF0000" and comes back fully
        // opaque.
        final String hexColor = String.format("#%06X", (0xFFFFFF & notificationIconBackgroundHexColor));

        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(APP_ICON_BACKGROUND_KEY, hexColor);
        editor.apply();
    }

    /**
     * Synchronized so two callers in this process never read the same last value and get the same
     * ID.
     */
    public synchronized int getNextNotificationId() {
        int newId = preferences.getInt(LAST_NOTIFICATION_ID, 0) + 1;

        // Wraps before the counter can overflow; after MAX_VALUE - 1 the next ID is 0, so IDs
        // repeat only after about two billion notifications.
        if(newId == Integer.MAX_VALUE){
            newId = 0;
        }

        // apply() writes asynchronously, but the in-memory preferences are updated at once, so the
        // next call under the lock already sees the new value.
        preferences.edit().putInt(LAST_NOTIFICATION_ID, newId).apply();

        return newId;
    }

    /**
     * Gets this mobile device UUID. If none set we need to create one, save and use one
     *
     * @return the device UUID
     */
    public String getDeviceUuid() {
        // An empty string stands for "not generated yet"; the value is created on first use and
        // then kept across launches.
        String deviceUUID = preferences.getString(DEVICE_UUID_KEY, "");

        if (!deviceUUID.isEmpty()) {
            return deviceUUID;
        } else {
            //The UUID needs to be created, store and used from now
            deviceUUID = DeviceUuidService.generateHashDeviceUUID(getAppKey(), context);

            final SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(DEVICE_UUID_KEY, deviceUUID);
            editor.apply();

            return deviceUUID;
        }
    }

    /**
     * Returns the app key.
     *
     * @return application's key if existing, null otherwise.
     */
    public String getAppKey() {
        return preferences.getString(APP_KEY_KEY, null);
    }

    /**
     * Sets the unique app key for a Android app.
     *
     * @param appKey application's unique key.
     */
    public void setAppKey(final String appKey) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(APP_KEY_KEY, appKey);
        editor.apply();
    }

    // Current activity hint property.
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    // phash property setter and getter.
    public void setPhash(String value) {
        this.phash = (value == null ? "" : value);
    }

    public String getPhash() {
        return this.phash;
    }

    /**
     * Returns the app's tracking ID
     *
     * @return app tracking ID
     */
    public String getTrackingId() {
        // An empty stored value triggers generation, so a caller never gets an empty tracking ID
        // back from here.
        String trackingId = preferences.getString(TRACKING_ID_KEY, "");

        if (!trackingId.isEmpty()) {
            return trackingId;
        } else {
            trackingId = generateAnonymousTrackingId();
            setTrackingId(trackingId);
            return trackingId;
        }
    }

    /**
     * Method used by {@link Settings#getTrackingId} generates an anonymous tracking ID
     *
     * @return Generated trackingId
     */
    private String generateAnonymousTrackingId() {
        // A UUID without dashes has 32 hex characters; dropping the first 4 leaves 28, so the
        // result is "@OL@" plus 28 characters, 32 in all.
        return "@OL@" + UUID.randomUUID().toString().replace("-", "").substring(4);
    }

    /**
     * Sets the tracking ID for this app.
     *
     * @param trackingId app tracking ID.
     */
    public void setTrackingId(final String trackingId) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(TRACKING_ID_KEY, trackingId);
        editor.apply();
    }

    public void resetTrackingId() {
        // Once removed, the next getTrackingId call generates and stores a new anonymous ID.
        if (preferences.contains(TRACKING_ID_KEY)) {
            final SharedPreferences.Editor editor = this.preferences.edit();
            editor.remove(TRACKING_ID_KEY);
            editor.apply();
        }
    }

    public String getPreviousTrackingId() {
        return preferences.getString(PREVIOUS_TRACKING_ID_KEY, "");
    }

    public void setPreviousTrackingId(String previousTrackingId) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREVIOUS_TRACKING_ID_KEY, previousTrackingId);
        editor.apply();
    }

    /**
     * Gets the moment when the SDK was installed (first run).
     *
     * @return the moment when the SDK was installed (first run), in milliseconds since the epoch.
     */
    public long getPribeLixSDKInstallTime() {
        // Zero means "not loaded"; after the first call the cached field answers without touching
        // preferences.
        if (0L == pribeLixSDKInstallTime) {
            pribeLixSDKInstallTime = preferences.getLong(SDK_INSTALL_DATE_KEY, 0);

            if (0L == pribeLixSDKInstallTime) {
                // Saving value for the first time.
                pribeLixSDKInstallTime = System.currentTimeMillis();

                final SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(SDK_INSTALL_DATE_KEY, pribeLixSDKInstallTime);
                editor.apply();
            }
        }

        return pribeLixSDKInstallTime;
    }

    /**
     * Returns the current session ID. If not existing a new one is generated and returned
     *
     * @return a String with the session ID
     */
    public String getSessionId() {
        if (mSessionId == null) {
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }

    /**
     * The next getSessionId after this returns a new UUID; the previous tracking ID, interstitial
     * and push-opened flags and phash last only for one session.
     */
    public void updateSettingsForSessionEnd() {
        mSessionId = null;

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREVIOUS_TRACKING_ID_KEY);
        editor.apply();

        appOpenInterstitialShown = false;
        pushMessageOpened = false;

        setPhash("");
    }

    public boolean isPushMessageOpened() {
        return pushMessageOpened;
    }

    public boolean isAppOpenInterstitialShown() {
        return appOpenInterstitialShown;
    }

    public void setPushMessageOpened(boolean pushMessageOpened) {
        this.pushMessageOpened = pushMessageOpened;
    }

    public void setAppOpenInterstitialShown(boolean appOpenInterstitialShown) {
        this.appOpenInterstitialShown = appOpenInterstitialShown;
    }

    public int incrementAndGetSessionCount() {
        // Not synchronized, so concurrent callers can read the same count and one increment can be
        // lost.
        int sessionCount = preferences.getInt(SESSION_COUNT_KEY, 0);
        sessionCount++;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SESSION_COUNT_KEY, sessionCount);
        editor.apply();

        return sessionCount;
    }

    public int incrementAndGetTotalSessionLength(int sessionLength) {
        int totalSessionLength = preferences.getInt(TOTAL_SESSION_LENGTH_KEY, 0);
        // Stored as an int, so the running total wraps negative once it passes Integer.MAX_VALUE.
        totalSessionLength += sessionLength;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TOTAL_SESSION_LENGTH_KEY, totalSessionLength);
        editor.apply();

        return totalSessionLength;
    }

    /**
     * Gets this mobile device push notification token.
     *
     * @return the device push notification token
     */
    public String getDeviceToken() {
        return preferences.getString(DEVICE_TOKEN_KEY, "");
    }

    /**
     * Sets the device push notification token.
     *
     * @param deviceToken the device push notification token.
     */
    public void setDeviceToken(final String deviceToken) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_TOKEN_KEY, deviceToken);
        editor.apply();
    }

    /**
     * @return date of last inbox sync
     */
    public Date getInboxSyncDate() {
        // The contains check lets null mean "never synced" rather than a date at the epoch.
        if (!preferences.contains(INBOX_SYNC_DATE_KEY)) {
            return null;
        }

        long timeSinceEpoch = preferences.getLong(INBOX_SYNC_DATE_KEY, 0);
        return new Date(timeSinceEpoch);
    }

    /**
     * @param inboxSyncDate inbox sync date to set
     */
    public void setInboxSyncDate(Date inboxSyncDate) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null date throws here.
        editor.putLong(INBOX_SYNC_DATE_KEY, inboxSyncDate.getTime());
        editor.apply();
    }

    /**
     * @return Returns the current SDK Version consisting of base sdk version; app container; app container version
     */
    public String getPribeLixSDKVersion() {
        // A container suffix is added only when a name was stored, e.g. "3.0.0-name-1.2"; a
        // missing container version prints as "null".
        if (preferences.getString(CONTAINER_NAME, null) != null) {
            return SDK_VERSION_NUMBER + "-" + preferences.getString(CONTAINER_NAME, null) + "-" +
                    preferences.getString(CONTAINER_VERSION, null);
        } else {
            return SDK_VERSION_NUMBER;
        }
    }

    /**
     * Sets the name of the container running, version of the container and the PribeLix SDK version for
     * the container
     *
     * @param sdkVersion PribeLix SDK version
     * @param containerName Name of the container on which the sdk is running on
     * @param containerVersion Version of the container running
     */
    public void setContainer(String sdkVersion, String containerName, String containerVersion) {
        SharedPreferences.Editor editor = preferences.edit();
        // All three values are saved in one apply, so they are written together.
        editor.putString(CONTAINER_NAME, containerName);
        editor.putString(CONTAINER_VERSION, containerVersion);
        editor.putString(CONTAINER_OL_SDK_VERSION, sdkVersion);
        editor.apply();
    }
}
