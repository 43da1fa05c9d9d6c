/*
 * Requests two fused location streams, both delivered as broadcasts to GeoBroadcastReceiver. One
 * runs at balanced accuracy and fires after the device has moved the configured distance, checked
 * at most every minute. The other runs at low power on the configured time interval. Both are
 * skipped when fine location permission is missing.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;
import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.log.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Asks the fused location provider for a broadcast to GeoBroadcastReceiver when the device has
 * moved the significant distance, and when the significant time has passed.
 */
@Singleton
public class SignificantLocation {

    /**
     * Interval of the distance request; with the default 500 m, a fix is wanted every 60 s but is
     * delivered only once the device is 500 m from the last delivered one.
     */
    private static final long DISTANCE_CHECK_INTERVAL_MILLIS = 60 * 1000;

    private final Context context;
    private final LocationSettings locationSettings;
    private final Utils utils;
    private final FusedLocationProviderClient fusedLocationProviderClient;

    @Inject
    public SignificantLocation(Context context, LocationSettings locationSettings, Utils utils,
                               FusedLocationProviderClient fusedLocationProviderClient) {
        this.context = context;
        this.locationSettings = locationSettings;
        this.utils = utils;
        this.fusedLocationProviderClient = fusedLocationProviderClient;
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; GeofenceRequester uses the same check.
     */
    static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the significant distance and time from the geo config, so one must be assigned to
     * LocationSettings first.
     */
    public void requestUpdates() {
        if (!hasLocationPermission(context)) {
            Logger.w("PribeLix: location permission not granted, no significant location updates requested");
            return;
        }
        request(GeoBroadcastReceiver.ACTION_GEO_SIGNIFICANT_DISTANCE,
                new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, DISTANCE_CHECK_INTERVAL_MILLIS)
                        .setMinUpdateDistanceMeters(locationSettings.getSignificantDistanceMeters())
                        .build());
        // significant_time_s is converted to milliseconds, so the default 3600 gives 3,600,000 ms.
        request(GeoBroadcastReceiver.ACTION_GEO_SIGNIFICANT_TIME,
                new LocationRequest.Builder(Priority.PRIORITY_LOW_POWER, locationSettings.getSignificantTimeMillis())
                        .build());
    }

    @SuppressLint("MissingPermission")
    private void request(final String action, LocationRequest locationRequest) {
        // The two actions make the two PendingIntents distinct even though both use request code
        // 0, so neither request replaces the other. Calling requestUpdates again replaces each
        // request with its new settings.
        Intent intent = new Intent(context, GeoBroadcastReceiver.class).setAction(action);
        PendingIntent pendingIntent = utils.getPendingIntentBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Logger.d("PribeLix: requesting location updates for " + action + ": " + locationRequest);
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, pendingIntent)
                .addOnFailureListener(e -> Logger.e("PribeLix: location updates for " + action + " not available", e));
    }
}
