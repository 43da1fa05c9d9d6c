/*
 * Dagger Factory for the argument-free NotificationCentreChannelGroupHelper26To27. create returns
 * one shared factory kept in a holder class, while get still builds a new helper on every call.
 */
package com.pribelix.android.sdk.internal.notification;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationCentreChannelGroupHelper26To27_Factory implements Factory<NotificationCentreChannelGroupHelper26To27> {
  @Override
  public NotificationCentreChannelGroupHelper26To27 get() {
    return newInstance();
  }

  public static NotificationCentreChannelGroupHelper26To27_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NotificationCentreChannelGroupHelper26To27 newInstance() {
    return new NotificationCentreChannelGroupHelper26To27();
  }

  // The JVM initialises this class once, on first access to INSTANCE, so create returns the same
  // factory without any explicit locking.
  private static final class InstanceHolder {
    private static final NotificationCentreChannelGroupHelper26To27_Factory INSTANCE = new NotificationCentreChannelGroupHelper26To27_Factory();
  }
}
