/*
 * Dagger members injector for the session service and remote notification service fields of
 * OLProcessLifecycleObserver. injectMembers takes one value from each provider per call, session
 * service first, and writes each through the matching static inject method. Each of those methods
 * can also be used alone to set a single field.
 */
package com.pribelix.android.sdk;

import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OLProcessLifecycleObserver_MembersInjector implements MembersInjector<OLProcessLifecycleObserver> {
  private final Provider<SessionService> sessionServiceProvider;

  private final Provider<RemoteNotificationService> remoteNotificationServiceProvider;

  /**
   * Keeps both providers; nothing is fetched until injectMembers, so each provider is consulted
   * once per injection.
   */
  public OLProcessLifecycleObserver_MembersInjector(Provider<SessionService> sessionServiceProvider,
      Provider<RemoteNotificationService> remoteNotificationServiceProvider) {
    this.sessionServiceProvider = sessionServiceProvider;
    this.remoteNotificationServiceProvider = remoteNotificationServiceProvider;
  }

  /**
   * Factory that wraps the constructor and returns the interface type, for callers that need only
   * a MembersInjector.
   */
  public static MembersInjector<OLProcessLifecycleObserver> create(
      Provider<SessionService> sessionServiceProvider,
      Provider<RemoteNotificationService> remoteNotificationServiceProvider) {
    return new OLProcessLifecycleObserver_MembersInjector(sessionServiceProvider, remoteNotificationServiceProvider);
  }

  @Override
  public void injectMembers(OLProcessLifecycleObserver instance) {
    injectSessionService(instance, sessionServiceProvider.get());
    injectRemoteNotificationService(instance, remoteNotificationServiceProvider.get());
  }

  public static void injectSessionService(OLProcessLifecycleObserver instance,
      SessionService sessionService) {
    instance.sessionService = sessionService;
  }

  public static void injectRemoteNotificationService(OLProcessLifecycleObserver instance,
      RemoteNotificationService remoteNotificationService) {
    instance.remoteNotificationService = remoteNotificationService;
  }
}
