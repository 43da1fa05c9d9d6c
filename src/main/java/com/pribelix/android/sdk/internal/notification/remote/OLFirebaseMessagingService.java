/*
 * Receives new push tokens and incoming messages from Firebase Cloud Messaging and hands them to
 * the SDK. Its two fields are filled from the SDK's dependency graph in onCreate, so the token and
 * message callbacks rely on that injection having run first.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.PribeLixImpl;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;

import javax.inject.Inject;

public class OLFirebaseMessagingService extends FirebaseMessagingService {

    @Inject
    RemoteNotificationService remoteNotificationService;
    @Inject
    NotificationSender notificationSender;

    @Override
    public void onCreate() {
        super.onCreate();
        ((PribeLixImpl)PribeLix.getInstance()).getAppComponent().inject(this);
    }

    @Override
    public void onNewToken(String token) {
        Logger.d("OLFirebaseMessagingService", "Refreshed device token: " + token);

        // Each refreshed token is passed on for registration, with null as the second argument.
        remoteNotificationService.registerDeviceToken(token, null);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        notificationSender.sendNotification(remoteMessage);
    }
}
