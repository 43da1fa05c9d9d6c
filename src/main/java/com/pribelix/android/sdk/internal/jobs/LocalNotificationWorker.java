/*
 * Runs when WorkManager starts a scheduled request. It reads the notification's text, activity and
 * metadata from the request's input data, using LocalNotificationService's keys, and passes them
 * to NotificationSender.
 */
package com.pribelix.android.sdk.internal.jobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.PribeLixImpl;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationService;

import javax.inject.Inject;

/**
 * Shows a local notification when its scheduled time comes.
 */
public class LocalNotificationWorker extends Worker {

    @Inject
    LocalNotificationService localNotificationService;

    @Inject
    NotificationSender notificationSender;

    public LocalNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        ((PribeLixImpl) PribeLix.getInstance()).getAppComponent().inject(this);
        // Text and activity are null when their keys are missing from the input data, and they are
        // passed on as null. The third argument is always null here.
        notificationSender.sendNotification(
                getInputData().getString(LocalNotificationService.DATA_TEXT),
                localNotificationService.getMetadata(getInputData()),
                null,
                getInputData().getString(LocalNotificationService.DATA_ACTIVITY));
        // Always reports success, so WorkManager never retries a scheduled notification, even if
        // sending it showed nothing.
        return Result.success();
    }
}
