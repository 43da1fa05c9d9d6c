/*
 * Dagger members injector that fills the package-private settings field of
 * ActivityLifecycleCallbacks. injectMembers pulls a Settings from the provider on each call and
 * hands it to the static injectSettings, which does the field write and can also be called
 * directly with a ready value.
 */
package com.pribelix.android.sdk;

import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLifecycleCallbacks_MembersInjector implements MembersInjector<ActivityLifecycleCallbacks> {
  private final Provider<Settings> settingsProvider;

  public ActivityLifecycleCallbacks_MembersInjector(Provider<Settings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<ActivityLifecycleCallbacks> create(
      Provider<Settings> settingsProvider) {
    return new ActivityLifecycleCallbacks_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(ActivityLifecycleCallbacks instance) {
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectSettings(ActivityLifecycleCallbacks instance, Settings settings) {
    instance.settings = settings;
  }
}
