/*
 * Ties SDK sessions to process start and stop. onStart begins a session and asks the remote
 * notification service to re-register the device if notification settings changed. onStop ends the
 * session. Both fields must be injected before the lifecycle calls arrive.
 */
package com.pribelix.android.sdk;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;

import javax.inject.Inject;

public class OLProcessLifecycleObserver implements DefaultLifecycleObserver {

    @Inject
    SessionService sessionService;

    @Inject
    RemoteNotificationService remoteNotificationService;

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        sessionService.sessionStart();
        remoteNotificationService.registerDeviceIfNotificationSettingsHaveChanged(null);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        sessionService.sessionEnd();
    }

}
