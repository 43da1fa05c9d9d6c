package com.pribelix.android.sdk.dagger;

import android.content.Context;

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
     * The app's WorkManager, as the app's start configures it.
     */
    @Provides
    static WorkManager provideWorkManager(Context context) {
        // Returns WorkManager's process-wide instance, so all SDK jobs share one queue.
        return WorkManager.getInstance(context);
    }
}
