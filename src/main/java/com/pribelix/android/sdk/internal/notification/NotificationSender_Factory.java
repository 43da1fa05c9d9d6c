/*
 * Dagger Factory that builds NotificationSender from seven providers: Context, Settings,
 * HttpClient, NotificationManager, Utils, Options and AppDetails. create only stores the
 * providers. get resolves every one of them on each call and passes the values in constructor
 * order to newInstance, which calls the injectable constructor directly.
 */
package com.pribelix.android.sdk.internal.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.internal.AppDetails;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationSender_Factory implements Factory<NotificationSender> {
  private final Provider<Context> contextProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<HttpClient> httpClientProvider;

  // Whatever this supplies, null included, reaches the sender, which checks for null before
  // posting.
  private final Provider<NotificationManager> notificationManagerProvider;

  private final Provider<Utils> utilsProvider;

  // Supplies the default activity class that the sender launches when no other class is named or
  // the named one is not found.
  private final Provider<Options> optionsProvider;

  private final Provider<AppDetails> appDetailsProvider;

  public NotificationSender_Factory(Provider<Context> contextProvider,
      Provider<Settings> settingsProvider, Provider<HttpClient> httpClientProvider,
      Provider<NotificationManager> notificationManagerProvider, Provider<Utils> utilsProvider,
      Provider<Options> optionsProvider, Provider<AppDetails> appDetailsProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.httpClientProvider = httpClientProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.utilsProvider = utilsProvider;
    this.optionsProvider = optionsProvider;
    this.appDetailsProvider = appDetailsProvider;
  }

  @Override
  public NotificationSender get() {
    // All seven providers are resolved on each call, so every call builds a new sender from
    // current values; the order matches the constructor parameters.
    return newInstance(contextProvider.get(), settingsProvider.get(), httpClientProvider.get(), notificationManagerProvider.get(), utilsProvider.get(), optionsProvider.get(), appDetailsProvider.get());
  }

  // Static entry point that keeps the providers unresolved until get is called.
  public static NotificationSender_Factory create(Provider<Context> contextProvider,
      Provider<Settings> settingsProvider, Provider<HttpClient> httpClientProvider,
      Provider<NotificationManager> notificationManagerProvider, Provider<Utils> utilsProvider,
      Provider<Options> optionsProvider, Provider<AppDetails> appDetailsProvider) {
    return new NotificationSender_Factory(contextProvider, settingsProvider, httpClientProvider, notificationManagerProvider, utilsProvider, optionsProvider, appDetailsProvider);
  }

  // Builds the sender directly from ready values, without going through the providers.
  public static NotificationSender newInstance(Context context, Settings settings,
      HttpClient httpClient, NotificationManager notificationManager, Utils utils, Options options,
      AppDetails appDetails) {
    return new NotificationSender(context, settings, httpClient, notificationManager, utils, options, appDetails);
  }
}
