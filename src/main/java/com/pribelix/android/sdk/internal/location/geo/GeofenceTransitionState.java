package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether the device is inside each registered geofence, kept across restarts, so that a
 * transition that Google location services deliver again is reported to the server only once.
 */
@Singleton
public class GeofenceTransitionState {

    /**
     * Keys are geofence ids; the value is true while the device is inside.
     */
    private static final String PREFS_FILE_NAME = "OL_GEOFENCE_TRANSITIONS";

    private final SharedPreferences preferences;

    @Inject
    public GeofenceTransitionState(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records an enter or exit transition of a geofence.
     *
     * @return false when the geofence was already in that state, true otherwise
     */
    public synchronized boolean update(String geofenceId, int transition) {
        boolean inside = transition == Geofence.GEOFENCE_TRANSITION_ENTER;
        // A geofence with no saved state counts as changed for either transition, so its first
        // exit is reported too.
        if (preferences.contains(geofenceId) && preferences.getBoolean(geofenceId, false) == inside) {
            return false;
        }
        // synchronized keeps the check and the write together for concurrent transitions in this
        // process.
        preferences.edit().putBoolean(geofenceId, inside).apply();
        return true;
    }

    /**
     * Forgets the state of every geofence not in the given ids.
     */
    public synchronized void retain(Collection<String> geofenceIds) {
        // An empty collection clears the state of every geofence.
        SharedPreferences.Editor editor = preferences.edit();
        for (String geofenceId : preferences.getAll().keySet()) {
            if (!geofenceIds.contains(geofenceId)) {
                editor.remove(geofenceId);
            }
        }
        editor.apply();
    }
}
