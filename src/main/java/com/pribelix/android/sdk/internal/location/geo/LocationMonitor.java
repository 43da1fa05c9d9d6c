package com.pribelix.android.sdk.internal.location.geo;

import javax.inject.Inject;

import org.json.JSONArray;

/**
 * Keeps the significant location updates and the registered geofences in step with the saved
 * settings and transition state.
 */
public class LocationMonitor {

    private final LocationSettings locationSettings;
    private final GeofenceTransitionState geofenceTransitionState;
    private final SignificantLocation significantLocation;
    private final GeofenceRequester geofenceRequester;

    @Inject
    public LocationMonitor(LocationSettings locationSettings, GeofenceTransitionState geofenceTransitionState,
                           SignificantLocation significantLocation, GeofenceRequester geofenceRequester) {
        this.locationSettings = locationSettings;
        this.geofenceTransitionState = geofenceTransitionState;
        this.significantLocation = significantLocation;
        this.geofenceRequester = geofenceRequester;
    }

    /**
     * Requests the significant location updates and registers the saved geofences again.
     */
    public void startMonitoring() {
        // After a restart the saved geofences come back without a server request.
        significantLocation.requestUpdates();
        geofenceRequester.registerGeofences(locationSettings.getGeofences());
    }

    public void replaceGeofences(JSONArray geofences) {
        // The list is saved first, so the state of geofences that are gone is dropped even if
        // registration fails.
        locationSettings.setGeofences(geofences);
        geofenceRequester.registerGeofences(geofences);
    }

    /**
     * @return whether this transition changes the geofence's state, i.e. is to be reported
     */
    public boolean isNewTransition(String geofenceId, int transition) {
        // Saves the new state as a side effect; a second call with the same transition returns
        // false.
        return geofenceTransitionState.update(geofenceId, transition);
    }
}
