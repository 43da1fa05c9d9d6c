/*
 * Dagger Factory for NotificationCentreChannelGroupHelper28AndAbove, which takes its manager both
 * as a constructor argument and as an injected field. It holds two providers of the same type. get
 * builds the helper with the first, then has the members injector overwrite the field with the
 * second.
 */
package com.pribelix.android.sdk.internal.notification;

import androidx.core.app.NotificationManagerCompat;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationCentreChannelGroupHelper28AndAbove_Factory implements Factory<NotificationCentreChannelGroupHelper28AndAbove> {
  private final Provider<NotificationManagerCompat> notificationManagerCompatProvider;

  // Feeds the field-injection step, and may supply the same manager as the constructor provider or
  // a different one.
  private final Provider<NotificationManagerCompat> notificationManagerCompatProvider2;

  public NotificationCentreChannelGroupHelper28AndAbove_Factory(
      Provider<NotificationManagerCompat> notificationManagerCompatProvider,
      Provider<NotificationManagerCompat> notificationManagerCompatProvider2) {
    this.notificationManagerCompatProvider = notificationManagerCompatProvider;
    this.notificationManagerCompatProvider2 = notificationManagerCompatProvider2;
  }

  @Override
  public NotificationCentreChannelGroupHelper28AndAbove get() {
    // Order matters: the field write on the next line runs after construction, so the manager from
    // the second provider is the one the helper keeps.
    NotificationCentreChannelGroupHelper28AndAbove instance = newInstance(notificationManagerCompatProvider.get());
    NotificationCentreChannelGroupHelper28AndAbove_MembersInjector.injectNotificationManagerCompat(instance, notificationManagerCompatProvider2.get());
    return instance;
  }

  public static NotificationCentreChannelGroupHelper28AndAbove_Factory create(
      Provider<NotificationManagerCompat> notificationManagerCompatProvider,
      Provider<NotificationManagerCompat> notificationManagerCompatProvider2) {
    return new NotificationCentreChannelGroupHelper28AndAbove_Factory(notificationManagerCompatProvider, notificationManagerCompatProvider2);
  }

  // Calls only the constructor, so anyone using this method alone skips the field injection that
  // get performs.
  @SuppressWarnings("MethodNameUnits")
  public static NotificationCentreChannelGroupHelper28AndAbove newInstance(
      NotificationManagerCompat notificationManagerCompat) {
    return new NotificationCentreChannelGroupHelper28AndAbove(notificationManagerCompat);
  }
}
