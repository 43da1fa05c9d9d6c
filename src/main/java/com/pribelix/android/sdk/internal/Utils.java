package com.pribelix.android.sdk.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import javax.inject.Inject;

/**
 * PendingIntents with the mutability flag each Android version asks for.
 */
public class Utils {

    @Inject
    public Utils() {
    }

    /**
     * An immutable PendingIntent that starts an activity.
     */
    public PendingIntent getPendingIntentActivity(Context context, int requestCode, Intent intent, int flags) {
        // FLAG_IMMUTABLE exists from API 23; older versions get the caller's flags unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * A mutable PendingIntent that sends a broadcast: location and geofence updates fill in its
     * extras, which Android 12 on only allows for mutable ones.
     */
    public PendingIntent getPendingIntentBroadcast(Context context, int requestCode, Intent intent, int flags) {
        // FLAG_MUTABLE exists from API 31; below it a PendingIntent is mutable unless marked
        // immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
