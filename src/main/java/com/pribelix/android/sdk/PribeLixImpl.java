/*
 * Builds and wires the SDK's runtime objects and then exposes them through one public facade. The
 * constructor first fills the injected fields from a component built in doInjection, because every
 * later step reads those fields. It then stores icon, colour, tracking and channel settings,
 * starts an asynchronous config load whose callback may enable geo location updates, and registers
 * process and activity lifecycle observers. It finishes by re-registering a stored device token
 * and scheduling the unique periodic registration worker. The public methods after the constructor
 * hold no state of their own; each forwards to one injected service or reads from Settings.
 */
package com.pribelix.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.pribelix.android.sdk.callbacks.GetTagResponseHandler;
import com.pribelix.android.sdk.callbacks.RegisterDeviceTokenResponseHandler;
import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.dagger.AppComponent;
import com.pribelix.android.sdk.dagger.DaggerAppComponent;
import com.pribelix.android.sdk.inbox.InboxUtility;
import com.pribelix.android.sdk.internal.AppDetails;
import com.pribelix.android.sdk.internal.GoogleLocationServicesAvailability;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.jobs.DeviceRegistrationWorker;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.location.geo.LocationSettings;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.PribeLixUrls;
import com.pribelix.android.sdk.internal.network.ProductionUrls;
import com.pribelix.android.sdk.internal.notification.NotificationCentre;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.notification.NotificationSettings;
import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.event.EventService;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.android.sdk.internal.tracking.tag.TagService;
import com.pribelix.android.sdk.tracking.tag.TagType;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class PribeLixImpl extends PribeLix {
    @Inject
    SessionService sessionService;
    @Inject
    Settings settings;
    @Inject
    EventService eventService;
    @Inject
    RemoteNotificationService remoteNotificationService;
    @Inject
    LocationSettings locationSettings;
    @Inject
    GeoMode2Service geoMode2Service;
    @Inject
    InboxUtility inboxUtility;
    @Inject
    InterstitialService interstitialService;
    @Inject
    TagService tagService;
    @Inject
    ConfigService configService;
    @Inject
    Utils utils;
    @Inject
    LocalNotificationService localNotificationService;
    @Inject
    NotificationManager notificationManager;
    @Inject
    AppDetails appDetails;
    @Inject
    NotificationSender notificationSender;
    @Inject
    NotificationCentre notificationCentre;
    @Inject
    WorkManager workManager;

    /**
     * Read only when doInjection builds the component, so a replacement set through
     * setPribeLixUrls takes effect only if it is set before this object is constructed.
     */
    protected static PribeLixUrls pribeLixUrls = new ProductionUrls();

    /**
     * Set only by doInjection; a subclass that overrides doInjection must assign it, since the
     * constructor injects the lifecycle observers through it.
     */
    protected AppComponent appComponent;

    /**
     * Returns the component built during construction, so other objects can be injected from the
     * same graph as this facade.
     */
    public AppComponent getAppComponent() {
        return appComponent;
    }

    public static void setPribeLixUrls(PribeLixUrls urls) {
        pribeLixUrls = urls;
    }

    /**
     * Protected so a subclass can change how the graph is built; an override must still inject
     * this object, because the constructor reads the injected fields straight after the call.
     */
    protected void doInjection(Application app, Options options) {
        appComponent = DaggerAppComponent.builder().
                applicationContext(app.getApplicationContext()).
                options(options).
                hasGoogleDependencies(GoogleLocationServicesAvailability.isAvailable(app)).
                pribeLixUrls(pribeLixUrls).
                build();

        appComponent.inject(this);
    }

    protected PribeLixImpl(Application app, final Options options) {
        // Must stay first, because every injected field is null until this call, including
        // settings, which getVersion reads on the next line.
        doInjection(app, options);

        Logger.d("PribeLix Android SDK Version " + getVersion());
        logDeviceInfo();

        // Setup app icons for notifications
        settings.setAppKey(options.appKey);
        // Picks the small icon by platform level: Lollipop and later take notificationSmallIcon as
        // given, older devices take notificationSmallIconAPI19 unless it is -1, and otherwise fall
        // back to the app's launcher icon; for example, an API 19 device with no API19 icon
        // supplied gets app.getApplicationInfo().icon.
        int icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = options.notificationSmallIcon;
            Logger.v("Using provided statusBarIcon for notification smallIcon");
        } else if (options.notificationSmallIconAPI19 != -1) {
            icon = options.notificationSmallIconAPI19;
            Logger.v("Using provided statusBarIconAPI19 for notification smallIcon");
        } else {
            icon = app.getApplicationInfo().icon;
            Logger.v("No icon option supplied. Defaulting to app icon for notification smallIcon");
        }
        settings.setAppIcon(icon);
        settings.setLargeNotificationIcon(options.notificationLargeAppIcon);

        // A colour of -1 means none was supplied, so the setter is skipped and Settings keeps
        // whatever value it already holds.
        if (options.notificationColor != -1) {
            settings.setIconBackgroundColor(options.notificationColor);
        }

        // Setup configuration service
        configService.loadConfig(new ConfigService.ConfigCompletionHandler() {
            @Override
            public void completedWithStatus(ConfigService.ConfigCompletionStatus status) {

                // Runs when loadConfig reports completion; an ERROR status and each early return
                // in the geo block exit before the log at the end, so that log appears only when
                // the geo steps run through or throw.
                if (status == ConfigService.ConfigCompletionStatus.ERROR) return;

                // Geo setup runs only when the GEO service is enabled and has a config object.
                if (geoMode2Service == null) return;

                try {
                    if (!configService.serviceEnabled(ConfigService.ConfigServiceType.GEO)) return;
                    JSONObject geoDataConfig = configService.serviceConfig(ConfigService.ConfigServiceType.GEO);
                    if (geoDataConfig == null) return;
                    // geo_mode is used as an ordinal into the enum's declared order, so a value of
                    // 2 selects the third constant; a missing key or a value out of range throws,
                    // which the catch below logs, leaving geo disabled.
                    LocationSettings.GeoMode mode = LocationSettings.GeoMode.values()[geoDataConfig.getInt("geo_mode")];
                    // Mode1 stops here, before the config is assigned or saved and before location
                    // updates are registered.
                    if (mode == LocationSettings.GeoMode.Mode1) {
                        Logger.e("Found geo config set to Mode 1, but this mode is no longer supported as of PribeLix SDK 2.0.0! To fix this issue, contact PribeLix Support to set your geo config to Mode 2. Disabling geo features for now.");
                        return;
                    }
                    // The config is assigned and saved before updates are registered, so
                    // registration runs with the new geo settings already stored.
                    locationSettings.assignGeoDataConfig(geoDataConfig);
                    locationSettings.saveGeoDataConfig(geoDataConfig);
                    geoMode2Service.registerLocationUpdates();
                } catch (Exception e) {
                    Logger.e("Exception caught in geo config: " + e);
                }

                Logger.d("Loaded config with status " + status);
            }
        });

        // A null trackingId leaves any tracking id already in Settings unchanged instead of
        // overwriting it.
        if(options.trackingId != null) {
            this.settings.setTrackingId(options.trackingId);
        }

        if(options.appOpenInterstitialIntent != null) {
            interstitialService.registerForAppOpen(options.appOpenInterstitialIntent);
        }

        // Notification channels exist only from Android O; below that, no channel id is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A caller-supplied channel id is only stored; this code creates no channel for it.
            if (options.notificationChannelId != null) {
                settings.setNotificationChannelId(options.notificationChannelId);
                Logger.d("Using provided notification channel with ID: " + options.notificationChannelId);
            } else {
                // Without a supplied id, the default channel is created with high importance,
                // vibration, lights, a badge and public lock-screen visibility, named after the
                // app.
                String channelId = DEFAULT_NOTIFICATION_CHANNEL_ID;
                settings.setNotificationChannelId(channelId);

                if (notificationManager != null) {
                    NotificationChannel channel = new NotificationChannel(channelId, appDetails.getAppName(), NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(true);
                    channel.enableLights(true);
                    channel.setShowBadge(true);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(channel);
                    Logger.d("Created new notification channel with ID: " + channelId);
                } else {
                    Logger.e("Failed to create notification channel! The NotificationManager was null");
                }
            }
        }

        // Each observer is injected before it is registered, so its fields are set before the
        // first lifecycle event can reach it.
        OLProcessLifecycleObserver lifecycleObserver = new OLProcessLifecycleObserver();
        appComponent.inject(lifecycleObserver);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);

        // Set activity lifecycle callbacks
        ActivityLifecycleCallbacks callbacks = new ActivityLifecycleCallbacks();
        appComponent.inject(callbacks);
        app.registerActivityLifecycleCallbacks(callbacks);

        // Re-sends a token saved earlier with no response handler; an empty string means no token
        // has been stored.
        if(!settings.getDeviceToken().isEmpty()) {
            remoteNotificationService.registerDeviceToken(settings.getDeviceToken(), null);
        }

        // Schedule our repeating job
        // Registered using unique periodic work to ensure only one instance of the worker is active at any time
        workManager.enqueueUniquePeriodicWork(
                "com.pribelix.sdk.DEVICE_REGISTRATION_WORKER_PERIODIC_UNIQUE_NAME",
                ExistingPeriodicWorkPolicy.KEEP,
                DeviceRegistrationWorker.buildPeriodicRequest()
        );

        Logger.d("PribeLix: SDK has been initialised.");
    }

    @Override
    public InboxUtility getInboxUtility() {
        return inboxUtility;
    }

    @Override
    public void displayInterstitial(Placement placement, Intent packagedIntent, Activity calledFrom) {
        interstitialService.usePlacement(placement, packagedIntent, calledFrom);
    }

    @Override
    public void unregisterDevice() {
        // Passes a null handler, so no result is reported back to the caller.
        remoteNotificationService.unregisterUser(null);
    }

    @Override
    public void registerDeviceWithToken(String token, RegisterDeviceTokenResponseHandler responseHandler) {
        remoteNotificationService.registerDeviceToken(token, responseHandler);
    }

    @Override
    public void displayFirebaseNotification(RemoteMessage remoteMessage) {
        notificationSender.sendNotification(remoteMessage);
    }

    @Override
    public LocalNotificationId scheduleLocalNotification(String notificationText, String customData, long secondsFromNow) {
        // Shorter form of the overload below, with no metadata bundle and no activity class.
        return localNotificationService.scheduleLocalNotification(notificationText, customData, secondsFromNow, null, null);
    }

    @Override
    public LocalNotificationId scheduleLocalNotification(String notificationText, String customData, long secondsFromNow, LocalNotificationMetadataBundle metadataBundle, Class<? extends Activity> classToBeExecuted) {
        return localNotificationService.scheduleLocalNotification(notificationText, customData, secondsFromNow, metadataBundle, classToBeExecuted);
    }

    @Override
    public void cancelScheduledLocalNotification(LocalNotificationId id) {
        localNotificationService.cancelScheduledLocalNotification(id);
    }

    @Override
    public void cancelAllScheduledLocalNotifications() {
        localNotificationService.cancelAllScheduledNotifications();
    }

    @Override
    public void clearAllDeliveredNotifications() {
        localNotificationService.clearAllDeliveredNotifications();
    }

    @Override
    public void setTrackingID(final String id) {
        // Writes go through the session service, while getTrackingId below reads Settings
        // directly, which the constructor also writes.
        sessionService.setTrackingId(id);
    }

    @Override
    public String getTrackingId() {
        return settings.getTrackingId();
    }

    @Override
    public void setPhash(final String phash) {
        settings.setPhash(phash);
    }

    @Override
    public String getPhash() {
        return settings.getPhash();
    }

    @Override
    public void trackNotificationOpen(Intent intent) {
        sessionService.trackNotificationOpen(intent);
    }

    @Override
    public boolean isSessionInProgress() {
        return sessionService.isSessionInProgress();
    }

    @Override
    public String getAppKey() {
        return settings.getAppKey();
    }

    @Override
    public String getDeviceId() {
        return settings.getDeviceUuid();
    }

    @Override
    public String getDeviceToken() {
        return settings.getDeviceToken();
    }

    @Override
    public void getTag(final String key, final GetTagResponseHandler responseHandler) {
        tagService.getTagValue(key, responseHandler);
    }

    @Override
    public void deleteAllTags() {
        tagService.deleteTagAll();
    }

    @Override
    public void setTag(final String key, final String value, TagType tagType) {
        tagService.setTagValue(key, value, tagType);
    }

    @Override
    public void batchSetTag(List<JSONObject> tagList) {
        tagService.batchSetTag(tagList);
    }

    @Override
    public void registerEvent(final String name, final String value) {
        eventService.registerEvent(name, value);
    }

    @Override
    public void registerEvent(final String name, final String value, final String extra) {
        eventService.registerEvent(name, value, extra);
    }

    /**
     * Writes the device's Build fields to the debug log once, during construction.
     */
    private void logDeviceInfo() {
        Logger.d("PribeLix: ----------- Device Info -------------");
        Logger.d("PribeLix: Device Board:" + Build.BOARD);
        Logger.d("PribeLix: Device Bootloader:" + Build.BOOTLOADER);
        Logger.d("PribeLix: Device Brand:" + Build.BRAND);
        Logger.d("PribeLix: Device Name:" + Build.DEVICE);
        Logger.d("PribeLix: Device Display:" + Build.DISPLAY);
        Logger.d("PribeLix: Device Fingerprint:" + Build.FINGERPRINT);
        Logger.d("PribeLix: Device Hardware:" + Build.HARDWARE);
        Logger.d("PribeLix: Device HOST:" + Build.HOST);
        Logger.d("PribeLix: Device Build ID:" + Build.ID);
        Logger.d("PribeLix: Device Manufacturer:" + Build.MANUFACTURER);
        Logger.d("PribeLix: Device Model:" + Build.MODEL);
        Logger.d("PribeLix: Device Product:" + Build.PRODUCT);
        Logger.d("PribeLix: Device Tags:" + Build.TAGS);
        Logger.d("PribeLix: Device Type:" + Build.TYPE);
        Logger.d("PribeLix: Device User:" + Build.USER);
        Logger.d("PribeLix: Device Code Name:" + Build.VERSION.CODENAME);
        Logger.d("PribeLix: Device Release:" + Build.VERSION.RELEASE);
        Logger.d("PribeLix: Device SDK Version:" + Build.VERSION.SDK_INT);
        Logger.d("PribeLix: ----------- Device Info -------------");
    }

    @Override
    public String getVersion() {
        // Reads the version from the injected Settings, so it works only after doInjection has
        // run.
        return settings.getPribeLixSDKVersion();
    }

    @Override
    public NotificationSettings getNotificationSettings() {
        return notificationCentre.getNotificationSettings();
    }
}
