/*
 * A background task that asks the wider app to run a geo check by sending a global broadcast with
 * a fixed action, then reports success.
 */
package com.jalvatro;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class GeoCheckWorker extends Worker {

    public GeoCheckWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Call broadcast to trigger geo check
        Intent intent = new Intent("com.ongame.androidwrapper.penncasino.GEO_CHECK_TRIGGER_ACTION");
        // The broadcast is delivered asynchronously, so the worker returns success without knowing
        // whether any receiver ran the check or what it found.
        getApplicationContext().sendBroadcast(intent);
        return Result.success();
    }
}
