/*
 * Reacts to a notification-settings broadcast by asking RemoteNotificationService whether the
 * app's notification settings changed. If they did, it enqueues a device registration work request
 * through WorkManager. Dependencies are injected on each onReceive from the app component of the
 * initialised SDK instance.
 */
package com.pribelix.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.pribelix.android.sdk.internal.jobs.DeviceRegistrationWorker;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;

import javax.inject.Inject;

public class NotificationImportanceReceiver extends BroadcastReceiver {

    @Inject
    RemoteNotificationService remoteNotificationService;

    @Inject
    WorkManager workManager;

    void doInjection() {
        ((PribeLixImpl) PribeLix.getInstance()).getAppComponent().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the null-intent check, so the fields are set on every call. It relies on
        // PribeLix.init having run, because getInstance throws IllegalStateException otherwise,
        // and on that instance being a PribeLixImpl.
        doInjection();
        if (intent == null) {
            return;
        }
        Logger.d("Received notification settings changed intent: " + intent.getAction());

        // Check to see if the entire app notification settings have changed
        if (remoteNotificationService.didNotificationSettingsChange()) {
            // Enqueue device registration work to update the notification settings
            Logger.i("Scheduling job to update notification settings.");
            WorkRequest workRequest = DeviceRegistrationWorker.buildRequest();
            workManager.enqueue(workRequest);
        } else {
            Logger.i("Notification settings are unchanged. No work to do.");
        }
    }
}
