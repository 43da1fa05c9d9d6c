package com.pribelix.android.sdk.dagger;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import dagger.Module;
import dagger.Provides;

/**
 * WorkManager for the SDK's jobs.
 */
@Module
public final class WorkManagerModule {

    private WorkManagerModule() {
    }

    /**
     * Uses the app's WorkManager, initialising it with the default configuration where the app's
     * start has not.
     */
    @Provides
    static WorkManager provideWorkManager(Context context) {
        try {
            return WorkManager.getInstance(context);
        } catch (IllegalStateException notInitialised) {
            WorkManager.initialize(context, new Configuration.Builder().build());
            return WorkManager.getInstance(context);
        }
    }
}
