/*
 * Dagger members injector for the two package-private fields of NotificationImportanceReceiver.
 * injectMembers fetches a value from each provider, remote notification service first and
 * WorkManager second, and assigns them through the static inject methods. Those static setters can
 * also be called alone to fill one field with a value already at hand.
 */
package com.pribelix.android.sdk;

import androidx.work.WorkManager;

import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationImportanceReceiver_MembersInjector implements MembersInjector<NotificationImportanceReceiver> {
  private final Provider<RemoteNotificationService> remoteNotificationServiceProvider;

  private final Provider<WorkManager> workManagerProvider;

  /**
   * Stores the providers without calling them; values are fetched only when injectMembers runs.
   */
  public NotificationImportanceReceiver_MembersInjector(
      Provider<RemoteNotificationService> remoteNotificationServiceProvider,
      Provider<WorkManager> workManagerProvider) {
    this.remoteNotificationServiceProvider = remoteNotificationServiceProvider;
    this.workManagerProvider = workManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor, returning the instance typed as the
   * MembersInjector interface.
   */
  public static MembersInjector<NotificationImportanceReceiver> create(
      Provider<RemoteNotificationService> remoteNotificationServiceProvider,
      Provider<WorkManager> workManagerProvider) {
    return new NotificationImportanceReceiver_MembersInjector(remoteNotificationServiceProvider, workManagerProvider);
  }

  @Override
  public void injectMembers(NotificationImportanceReceiver instance) {
    injectRemoteNotificationService(instance, remoteNotificationServiceProvider.get());
    injectWorkManager(instance, workManagerProvider.get());
  }

  public static void injectRemoteNotificationService(NotificationImportanceReceiver instance,
      RemoteNotificationService remoteNotificationService) {
    instance.remoteNotificationService = remoteNotificationService;
  }

  public static void injectWorkManager(NotificationImportanceReceiver instance,
      WorkManager workManager) {
    instance.workManager = workManager;
  }
}
