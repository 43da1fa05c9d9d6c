/*
 * Routes broadcasts to background job services by action. Boot completion goes to geo
 * registration, geofence transitions go to transition handling, and significant-distance or
 * significant-time updates go to geofence refresh. The received intent is passed unchanged to the
 * chosen service's enqueueWork, so its extras reach the job. A null intent, a null action or an
 * action matching no case does no work beyond logging.
 */
package com.pribelix.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pribelix.android.sdk.internal.intentservice.GeoRegistrationJobIntentService;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshJobIntentService;
import com.pribelix.android.sdk.internal.intentservice.GeofenceTransitionJobIntentService;
import com.pribelix.android.sdk.internal.log.Logger;

public class GeoBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GeoBroadcastReceiver";
    /**
     * Action strings matched in onReceive; a sender must set exactly these values for the intent
     * to be routed.
     */
    public static final String ACTION_GEO_TRANSITION = "com.pribelix.android.sdk.location.geo.transition";
    public static final String ACTION_GEO_SIGNIFICANT_DISTANCE = "com.pribelix.android.sdk.location.geo.significantdistance";
    public static final String ACTION_GEO_SIGNIFICANT_TIME = "com.pribelix.android.sdk.location.geo.significanttime";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Sanity checks
        if (intent == null) {
            Logger.v(TAG, "Null intent received. No work to do.");
            return;
        }
        final String action = intent.getAction();
        // Checked before the switch, because switching on a null String throws
        // NullPointerException.
        if (action == null) {
            Logger.v(TAG, "Intent action was null. No work to do.");
            return;
        }

        Logger.v(TAG, "onReceive() with action: " + action);

        // Handle actions
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED: {
                Logger.v(TAG, "Enqueuing work with GeoRegistrationJobIntentService");
                GeoRegistrationJobIntentService.enqueueWork(context, intent);
                break;
            }
            case ACTION_GEO_TRANSITION: {
                Logger.v(TAG, "Enqueuing work with GeofenceTransitionJobIntentService");
                GeofenceTransitionJobIntentService.enqueueWork(context, intent);
                break;
            }
            // Distance and time triggers share one case, so both enqueue the same refresh work.
            case ACTION_GEO_SIGNIFICANT_DISTANCE:
            case ACTION_GEO_SIGNIFICANT_TIME: {
                Logger.v(TAG, "Enqueuing work with GeofenceRefreshJobIntentService.");
                GeofenceRefreshJobIntentService.enqueueWork(context, intent);
                break;
            }
        }
    }

}
