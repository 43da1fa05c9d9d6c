/*
 * Dagger Factory that builds NotificationCentre25AndBelow from two providers, one for
 * NotificationManagerCompat and one for Settings. create only stores the providers. get resolves
 * both on every call and hands them to newInstance, so each call to get builds a new instance.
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
public final class NotificationCentre25AndBelow_Factory implements Factory<NotificationCentre25AndBelow> {
  private final Provider<NotificationManagerCompat> notificationManagerCompatProvider;

  private final Provider<Settings> settingsProvider;

  public NotificationCentre25AndBelow_Factory(
      Provider<NotificationManagerCompat> notificationManagerCompatProvider,
      Provider<Settings> settingsProvider) {
    this.notificationManagerCompatProvider = notificationManagerCompatProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public NotificationCentre25AndBelow get() {
    // The providers are resolved in constructor order: the manager first, then the settings.
    return newInstance(notificationManagerCompatProvider.get(), settingsProvider.get());
  }

  // Static entry point that wraps the two providers; nothing is resolved until get is called.
  public static NotificationCentre25AndBelow_Factory create(
      Provider<NotificationManagerCompat> notificationManagerCompatProvider,
      Provider<Settings> settingsProvider) {
    return new NotificationCentre25AndBelow_Factory(notificationManagerCompatProvider, settingsProvider);
  }

  // Builds the centre directly from ready values, without going through the providers.
  public static NotificationCentre25AndBelow newInstance(
      NotificationManagerCompat notificationManagerCompat, Settings settings) {
    return new NotificationCentre25AndBelow(notificationManagerCompat, settings);
  }
}
