/*
 * Runs as WorkManager work, either once or every day, and turns the asynchronous registration call
 * into a synchronous result. doWork injects the notification service, starts the registration, and
 * blocks on a latch until the callback answers or a minute passes. It then reports success, or
 * asks WorkManager to retry when registration did not succeed.
 */
package com.pribelix.android.sdk.internal.jobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.PribeLixImpl;
import com.pribelix.android.sdk.callbacks.RegisterDeviceTokenResponseHandler;
import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Registers the device again when the user's notification settings changed, so the server sends
 * pushes as the user now allows them.
 */
public class DeviceRegistrationWorker extends Worker {

    @Inject
    RemoteNotificationService remoteNotificationService;

    public DeviceRegistrationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static OneTimeWorkRequest buildRequest() {
        return new OneTimeWorkRequest.Builder(DeviceRegistrationWorker.class).build();
    }

    public static PeriodicWorkRequest buildPeriodicRequest() {
        // For a periodic request, success or retry applies only to the current run; the daily
        // schedule continues either way.
        return new PeriodicWorkRequest.Builder(DeviceRegistrationWorker.class, 1, TimeUnit.DAYS).build();
    }

    @NonNull
    @Override
    public Result doWork() {
        ((PribeLixImpl) PribeLix.getInstance()).getAppComponent().inject(this);
        final CountDownLatch answered = new CountDownLatch(1);
        // A one-element array so the anonymous callback can set it. countDown happens after the
        // write, so the write is visible once await returns.
        final boolean[] registered = {false};
        boolean sent = remoteNotificationService.registerDeviceIfNotificationSettingsHaveChanged(new RegisterDeviceTokenResponseHandler() {
            @Override
            public void onSuccess() {
                registered[0] = true;
                answered.countDown();
            }

            @Override
            public void onFailure(String error) {
                answered.countDown();
            }
        });
        // No request was started, so no callback will come, and waiting would only stall until the
        // timeout.
        if (!sent) {
            return Result.success();
        }
        try {
            // The result of await is ignored: after a 60 s timeout, registered is still false, so
            // the work is retried.
            answered.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the result is then retry unless success arrived first.
            Thread.currentThread().interrupt();
        }
        return registered[0] ? Result.success() : Result.retry();
    }
}
