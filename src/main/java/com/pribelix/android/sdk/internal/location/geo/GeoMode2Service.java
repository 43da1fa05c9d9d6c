package com.pribelix.android.sdk.internal.location.geo;

import android.content.Intent;

/**
 * Geo mode 2: the device reports significant location changes, the server answers with the
 * geofences around it, and the transitions through those geofences are reported back.
 */
public interface GeoMode2Service {

    /**
     * Starts the significant location updates and registers the geofences kept from the last
     * refresh, when the saved geo config is mode 2.
     */
    void registerLocationUpdates();

    /**
     * Reports the location in a significant location update and registers the geofences the
     * server returns for it.
     */
    void refreshGeofences(Intent locationUpdate);

    /**
     * Reports each geofence transition in a geofencing event that the server has not heard yet.
     */
    void handleGeofenceTransition(Intent geofencingEvent);
}
