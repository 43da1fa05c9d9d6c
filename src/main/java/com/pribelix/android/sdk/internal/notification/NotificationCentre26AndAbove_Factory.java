/*
 * Dagger Factory that builds NotificationCentre26AndAbove from providers of
 * NotificationManagerCompat, Settings and NotificationCentreChannelGroupHelper. create only stores
 * the providers. get resolves all three on each call and hands them to newInstance, which calls
 * the injectable constructor. The helper provider decides which group check the centre receives.
 */
package com.pribelix.android.sdk.internal.notification;

import androidx.core.app.NotificationManagerCompat;

import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationCentre26AndAbove_Factory implements Factory<NotificationCentre26AndAbove> {
  private final Provider<NotificationManagerCompat> notificationManagerCompatProvider;

  private final Provider<Settings> settingsProvider;

  // Supplies whichever helper binding is configured; this factory does not choose between the
  // version-specific implementations.
  private final Provider<NotificationCentreChannelGroupHelper> channelGroupHelperProvider;

  public NotificationCentre26AndAbove_Factory(
      Provider<NotificationManagerCompat> notificationManagerCompatProvider,
      Provider<Settings> settingsProvider,
      Provider<NotificationCentreChannelGroupHelper> channelGroupHelperProvider) {
    this.notificationManagerCompatProvider = notificationManagerCompatProvider;
    this.settingsProvider = settingsProvider;
    this.channelGroupHelperProvider = channelGroupHelperProvider;
  }

  @Override
  public NotificationCentre26AndAbove get() {
    // Each call resolves fresh values from the providers and builds a new centre, passing the
    // arguments in constructor order.
    return newInstance(notificationManagerCompatProvider.get(), settingsProvider.get(), channelGroupHelperProvider.get());
  }

  public static NotificationCentre26AndAbove_Factory create(
      Provider<NotificationManagerCompat> notificationManagerCompatProvider,
      Provider<Settings> settingsProvider,
      Provider<NotificationCentreChannelGroupHelper> channelGroupHelperProvider) {
    return new NotificationCentre26AndAbove_Factory(notificationManagerCompatProvider, settingsProvider, channelGroupHelperProvider);
  }

  public static NotificationCentre26AndAbove newInstance(
      NotificationManagerCompat notificationManagerCompat, Settings settings,
      NotificationCentreChannelGroupHelper channelGroupHelper) {
    return new NotificationCentre26AndAbove(notificationManagerCompat, settings, channelGroupHelper);
  }
}
