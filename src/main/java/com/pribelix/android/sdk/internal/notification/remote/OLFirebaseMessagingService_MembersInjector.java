/*
 * Copies two dependencies into the package-private fields of a messaging service instance. Each
 * Provider is asked for a value on every injectMembers call, and the static inject methods let a
 * caller set one field directly without building an injector.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OLFirebaseMessagingService_MembersInjector implements MembersInjector<OLFirebaseMessagingService> {
  private final Provider<RemoteNotificationService> remoteNotificationServiceProvider;

  private final Provider<NotificationSender> notificationSenderProvider;

  public OLFirebaseMessagingService_MembersInjector(
      Provider<RemoteNotificationService> remoteNotificationServiceProvider,
      Provider<NotificationSender> notificationSenderProvider) {
    this.remoteNotificationServiceProvider = remoteNotificationServiceProvider;
    this.notificationSenderProvider = notificationSenderProvider;
  }

  public static MembersInjector<OLFirebaseMessagingService> create(
      Provider<RemoteNotificationService> remoteNotificationServiceProvider,
      Provider<NotificationSender> notificationSenderProvider) {
    // The static factory keeps the two providers in the same order as the constructor.
    return new OLFirebaseMessagingService_MembersInjector(remoteNotificationServiceProvider, notificationSenderProvider);
  }

  @Override
  public void injectMembers(OLFirebaseMessagingService instance) {
    // The two fields are independent, so their order here does not matter; each get() runs at
    // injection time, so the provider's own scope decides whether instances are shared.
    injectRemoteNotificationService(instance, remoteNotificationServiceProvider.get());
    injectNotificationSender(instance, notificationSenderProvider.get());
  }

  public static void injectRemoteNotificationService(OLFirebaseMessagingService instance,
      RemoteNotificationService remoteNotificationService) {
    // Writing the field directly works only because the field is package-private and this class is
    // in the same package.
    instance.remoteNotificationService = remoteNotificationService;
  }

  public static void injectNotificationSender(OLFirebaseMessagingService instance,
      NotificationSender notificationSender) {
    instance.notificationSender = notificationSender;
  }
}
