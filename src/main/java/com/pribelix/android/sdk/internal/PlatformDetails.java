/*
 * Reports device facts for payloads, read from Build, from the current configuration's locale and
 * from the default time zone. Each getter reads its source afresh, so a change of language or time
 * zone shows on the next call.
 */
package com.pribelix.android.sdk.internal;

import android.content.Context;
import android.os.Build;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What the device says about itself, as sent in every payload.
 */
@Singleton
public class PlatformDetails {

    public static final String PLATFORM = "android";

    private final Context context;

    @Inject
    public PlatformDetails(Context context) {
        this.context = context;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getLanguage() {
        // The configuration's locale list is in the user's order of preference, so index 0 is the
        // top choice; toLanguageTag gives a BCP 47 tag such as "en-US".
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        return locale.toLanguageTag();
    }

    public String getTimezone() {
        // Gives the default zone's ID string rather than an offset, so daylight-saving rules stay
        // with the zone.
        return TimeZone.getDefault().getID();
    }
}
