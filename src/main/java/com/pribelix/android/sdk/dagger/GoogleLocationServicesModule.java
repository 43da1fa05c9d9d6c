package com.pribelix.android.sdk.dagger;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import dagger.Module;
import dagger.Provides;

/**
 * The fused location client for geo mode; there is none without Google's location services.
 */
@Module
public final class GoogleLocationServicesModule {

    /**
     * Only static provides; the module is never instantiated.
     */
    private GoogleLocationServicesModule() {
    }

    @Provides
    @Nullable
    static FusedLocationProviderClient provideFusedLocationProviderClient(Boolean hasGoogleDependencies, Context context) {
        // The client is only built when hasGoogleDependencies is true; without Google's location
        // services dependents receive null.
        return hasGoogleDependencies ? LocationServices.getFusedLocationProviderClient(context) : null;
    }
}
