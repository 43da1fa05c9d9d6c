/*
 * Supplies the SDK objects that Dagger cannot build from @Inject constructors: one shared
 * OkHttpClient, the system notification managers, and services that depend on the Android version
 * or on Google's libraries. The version-dependent choices receive both variants as dagger.Lazy and
 * call get only on the one for the running Android version, so the other is never constructed.
 * Unscoped providers run again on every injection.
 */
package com.pribelix.android.sdk.dagger;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2ServiceImpl;
import com.pribelix.android.sdk.internal.notification.NotificationCentre;
import com.pribelix.android.sdk.internal.notification.NotificationCentre25AndBelow;
import com.pribelix.android.sdk.internal.notification.NotificationCentre26AndAbove;
import com.pribelix.android.sdk.internal.notification.NotificationCentreChannelGroupHelper;
import com.pribelix.android.sdk.internal.notification.NotificationCentreChannelGroupHelper26To27;
import com.pribelix.android.sdk.internal.notification.NotificationCentreChannelGroupHelper28AndAbove;

import javax.inject.Singleton;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

/**
 * The SDK's bindings that are not @Inject constructors; the version-dependent ones build only the
 * variant this device needs.
 */
@Module
public final class AppModule {

    /**
     * All providers are static, so the module is never instantiated.
     */
    private AppModule() {
    }

    @Provides
    @Singleton
    static OkHttpClient provideOkHttpClient() {
        return new OkHttpClient();
    }

    @Provides
    static NotificationManager provideNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Provides
    static NotificationManagerCompat provideNotificationManagerCompat(Context context) {
        return NotificationManagerCompat.from(context);
    }

    /**
     * Example: API 28 or higher builds the 28-and-above helper. Every lower level, 26 and 27
     * included, gets the 26-to-27 helper.
     */
    @Provides
    static NotificationCentreChannelGroupHelper provideNotificationCentreChannelGroupHelper(
            Lazy<NotificationCentreChannelGroupHelper26To27> helper26To27,
            Lazy<NotificationCentreChannelGroupHelper28AndAbove> helper28AndAbove) {
        // Channel groups can be blocked from Android P on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? helper28AndAbove.get() : helper26To27.get();
    }

    /**
     * Example: API 25 gets the 25-and-below centre, and API 26 or higher gets the 26-and-above
     * one.
     */
    @Provides
    static NotificationCentre provideNotificationCentre(
            Lazy<NotificationCentre25AndBelow> centre25AndBelow,
            Lazy<NotificationCentre26AndAbove> centre26AndAbove) {
        // Notification channels exist from Android O on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? centre26AndAbove.get() : centre25AndBelow.get();
    }

    /**
     * @return null without Google's location services: geo mode is then off.
     */
    @Provides
    @Nullable
    public static GeoMode2Service provideGeoMode2Service(Boolean hasGoogleDependencies, Lazy<GeoMode2ServiceImpl> geoMode2ServiceImpl) {
        // When hasGoogleDependencies is false the Lazy is never resolved, so GeoMode2ServiceImpl
        // and its own dependencies are not built. Because the binding is @Nullable, Dagger
        // requires its injection points to accept null as well.
        return hasGoogleDependencies ? geoMode2ServiceImpl.get() : null;
    }
}
