package com.pribelix.android.sdk.internal;

import android.content.Context;

/**
 * Geo mode needs Google's location services library in the app; without it the SDK runs with geo
 * switched off.
 */
public final class GoogleLocationServicesAvailability {

    private GoogleLocationServicesAvailability() {
    }

    public static boolean isAvailable(Context context) {
        try {
            // Looked up by name without initialising it; a missing or unloadable class both mean
            // no geo.
            Class.forName("com.google.android.gms.location.LocationServices", false, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
