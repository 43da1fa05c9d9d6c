/*
 * Replaces the registered geofences in two steps. It first removes everything registered under its
 * single broadcast PendingIntent. Then, when the list is non-empty and fine location is granted,
 * it adds each entry as a never-expiring circle watched for entry and exit.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.log.Logger;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the server's geofences ({"id", "lat", "lng", "radius"} in metres) with Google location
 * services, which broadcast their transitions to GeoBroadcastReceiver.
 */
public class GeofenceRequester {

    private final Context context;
    private final Utils utils;

    @Inject
    public GeofenceRequester(Context context, Utils utils) {
        this.context = context;
        this.utils = utils;
    }

    /**
     * Replaces the geofences registered before with the given ones.
     */
    @SuppressLint("MissingPermission")
    public void registerGeofences(JSONArray geofences) {
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        Intent intent = new Intent(context, GeoBroadcastReceiver.class).setAction(GeoBroadcastReceiver.ACTION_GEO_TRANSITION);
        // Request code 0 with the same component and action gives the same PendingIntent on every
        // call, which is what lets removeGeofences find the set added last time.
        PendingIntent pendingIntent = utils.getPendingIntentBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        geofencingClient.removeGeofences(pendingIntent);
        if (geofences.length() == 0) {
            return;
        }
        // The removal above runs even without permission or with an empty list, so either case
        // leaves no geofences behind.
        if (!SignificantLocation.hasLocationPermission(context)) {
            Logger.w("PribeLix: location permission not granted, no geofences registered");
            return;
        }
        GeofencingRequest.Builder request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        for (int i = 0; i < geofences.length(); i++) {
            JSONObject geofence = geofences.optJSONObject(i);
            request.addGeofence(new Geofence.Builder()
                    .setRequestId(geofence.optString("id"))
                    .setCircularRegion(geofence.optDouble("lat"), geofence.optDouble("lng"), (float) geofence.optDouble("radius"))
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
        Logger.d("PribeLix: registering geofences " + geofences);
        // A failed add is only logged, with no retry here.
        geofencingClient.addGeofences(request.build(), pendingIntent)
                .addOnFailureListener(e -> Logger.e("PribeLix: geofences not registered", e));
    }
}
