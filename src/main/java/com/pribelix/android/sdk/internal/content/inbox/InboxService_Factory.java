/*
 * Builds InboxService objects for Dagger from four providers for its HTTP client, payload builder,
 * settings and URL builder. create() only stores the providers, and nothing is resolved until
 * get(), which pulls one value from each and hands them to newInstance(), so each get() call
 * yields a new InboxService. newInstance() takes the four values in the InboxService constructor's
 * order and lets callers that already hold the dependencies build one without providers.
 */
package com.pribelix.android.sdk.internal.content.inbox;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxService_Factory implements Factory<InboxService> {
  /**
   * Providers are held rather than values, so each dependency is looked up afresh on every get().
   */
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<PayloadBuilder> payloadBuilderProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<UrlBuilder> urlBuilderProvider;

  public InboxService_Factory(Provider<HttpClient> httpClientProvider,
      Provider<PayloadBuilder> payloadBuilderProvider, Provider<Settings> settingsProvider,
      Provider<UrlBuilder> urlBuilderProvider) {
    this.httpClientProvider = httpClientProvider;
    this.payloadBuilderProvider = payloadBuilderProvider;
    this.settingsProvider = settingsProvider;
    this.urlBuilderProvider = urlBuilderProvider;
  }

  @Override
  public InboxService get() {
    return newInstance(httpClientProvider.get(), payloadBuilderProvider.get(), settingsProvider.get(), urlBuilderProvider.get());
  }

  public static InboxService_Factory create(Provider<HttpClient> httpClientProvider,
      Provider<PayloadBuilder> payloadBuilderProvider, Provider<Settings> settingsProvider,
      Provider<UrlBuilder> urlBuilderProvider) {
    return new InboxService_Factory(httpClientProvider, payloadBuilderProvider, settingsProvider, urlBuilderProvider);
  }

  public static InboxService newInstance(HttpClient httpClient,
      PayloadBuilder payloadBuilder, Settings settings, UrlBuilder urlBuilder) {
    return new InboxService(httpClient, payloadBuilder, settings, urlBuilder);
  }
}
