package com.pribelix.android.sdk.internal.intentservice;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.PribeLixImpl;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;

import javax.inject.Inject;

/**
 * Refreshes the geofences on a significant location change that GeoBroadcastReceiver receives.
 * Without Google location services the SDK has no GeoMode2Service and the work is dropped.
 */
public class GeofenceRefreshJobIntentService extends JobIntentService {

    /**
     * Must stay fixed and differ from the other geo services' IDs, since JobIntentService binds
     * the ID to this class.
     */
    private static final int JOB_ID = 0x6e03;

    @Inject
    GeoMode2Service geoMode2Service;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GeofenceRefreshJobIntentService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((PribeLixImpl) PribeLix.getInstance()).getAppComponent().inject(this);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Null without Google's location services; the intent is then dropped and never retried.
        if (geoMode2Service != null) {
            geoMode2Service.refreshGeofences(intent);
        }
    }
}
