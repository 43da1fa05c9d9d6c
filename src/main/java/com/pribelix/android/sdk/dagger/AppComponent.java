/*
 * Declares the SDK's dependency graph. A Builder takes the application context, the options,
 * whether Google dependencies are present and the SDK's URLs, and build returns the component.
 * Objects that Android or WorkManager create themselves, such as services, workers, a receiver and
 * lifecycle callbacks, cannot receive constructor injection. Each of them passes itself to its
 * inject method to have its fields filled.
 */
package com.pribelix.android.sdk.dagger;

import android.content.Context;

import com.pribelix.android.sdk.ActivityLifecycleCallbacks;
import com.pribelix.android.sdk.NotificationImportanceReceiver;
import com.pribelix.android.sdk.OLProcessLifecycleObserver;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.PribeLixImpl;
import com.pribelix.android.sdk.internal.intentservice.GeoRegistrationJobIntentService;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshJobIntentService;
import com.pribelix.android.sdk.internal.intentservice.GeofenceTransitionJobIntentService;
import com.pribelix.android.sdk.internal.jobs.DeviceRegistrationWorker;
import com.pribelix.android.sdk.internal.jobs.LocalNotificationWorker;
import com.pribelix.android.sdk.internal.network.PribeLixUrls;
import com.pribelix.android.sdk.internal.notification.remote.OLFirebaseMessagingService;

/**
 * The SDK's object graph (AppModule, WorkManagerModule, GoogleLocationServicesModule), built by
 * the hand-written DaggerAppComponent; the classes Android creates inject themselves through it.
 */
public interface AppComponent {

    void inject(PribeLixImpl pribeLix);

    void inject(OLProcessLifecycleObserver olProcessLifecycleObserver);

    void inject(ActivityLifecycleCallbacks activityLifecycleCallbacks);

    void inject(GeofenceRefreshJobIntentService geofenceRefreshJobIntentService);

    void inject(GeofenceTransitionJobIntentService geofenceTransitionJobIntentService);

    void inject(GeoRegistrationJobIntentService geoRegistrationJobIntentService);

    void inject(NotificationImportanceReceiver notificationImportanceReceiver);

    void inject(DeviceRegistrationWorker deviceRegistrationWorker);

    void inject(LocalNotificationWorker localNotificationWorker);

    void inject(OLFirebaseMessagingService olFirebaseMessagingService);

    /**
     * Values set here are the inputs the component is built from. AppModule's providers take a
     * Context and a Boolean, which are the kinds that applicationContext and hasGoogleDependencies
     * supply.
     */
    interface Builder {
        Builder applicationContext(Context applicationContext);

        Builder options(Options options);

        Builder hasGoogleDependencies(Boolean hasGoogleDependencies);

        Builder pribeLixUrls(PribeLixUrls pribeLixUrls);

        AppComponent build();
    }
}
