/*
 * Sets the notificationManagerCompat field on an existing
 * NotificationCentreChannelGroupHelper28AndAbove. injectMembers takes the value from a stored
 * provider, and the static injectNotificationManagerCompat takes a value passed in. The direct
 * write works because the field is package-private and this class is in the same package.
 */
package com.pribelix.android.sdk.internal.notification;

import androidx.core.app.NotificationManagerCompat;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationCentreChannelGroupHelper28AndAbove_MembersInjector implements MembersInjector<NotificationCentreChannelGroupHelper28AndAbove> {
  private final Provider<NotificationManagerCompat> notificationManagerCompatProvider;

  public NotificationCentreChannelGroupHelper28AndAbove_MembersInjector(
      Provider<NotificationManagerCompat> notificationManagerCompatProvider) {
    this.notificationManagerCompatProvider = notificationManagerCompatProvider;
  }

  public static MembersInjector<NotificationCentreChannelGroupHelper28AndAbove> create(
      Provider<NotificationManagerCompat> notificationManagerCompatProvider) {
    return new NotificationCentreChannelGroupHelper28AndAbove_MembersInjector(notificationManagerCompatProvider);
  }

  @Override
  public void injectMembers(
      NotificationCentreChannelGroupHelper28AndAbove instance) {
    // Resolves the provider on each call, so injecting again may assign a different manager.
    injectNotificationManagerCompat(instance, notificationManagerCompatProvider.get());
  }

  @SuppressWarnings("MethodNameUnits")
  public static void injectNotificationManagerCompat(
      NotificationCentreChannelGroupHelper28AndAbove instance,
      NotificationManagerCompat notificationManagerCompat) {
    // Replaces any value the constructor set; the instance must be non-null.
    instance.notificationManagerCompat = notificationManagerCompat;
  }
}
