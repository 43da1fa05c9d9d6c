/*
 * Builds a Settings object from a Context that a Provider supplies, asking the Provider for the
 * Context each time get is called.
 */
package com.pribelix.android.sdk.internal.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Settings_Factory implements Factory<Settings> {
  private final Provider<Context> contextProvider;

  public Settings_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Settings get() {
    return newInstance(contextProvider.get());
  }

  public static Settings_Factory create(Provider<Context> contextProvider) {
    return new Settings_Factory(contextProvider);
  }

  /**
   * Lets callers that already hold a Context build Settings without a Provider.
   */
  public static Settings newInstance(Context context) {
    return new Settings(context);
  }
}
