/*
 * Mutable configuration handed to PribeLix.init. init rejects it unless appKey validates,
 * notificationActivity is set and notificationSmallIcon has been changed from its default.
 */
package com.pribelix.android.sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

public class Options {

    public String appKey;
    public String trackingId;
    public Class<? extends Activity> notificationActivity;
    /**
     * -1 marks the icon as unset; init throws while it is still -1.
     */
    @DrawableRes public int notificationSmallIcon = -1;
    @DrawableRes public int notificationSmallIconAPI19 = -1;
    @DrawableRes public int notificationLargeAppIcon;
    @ColorInt public int notificationColor = -1;
    public String notificationChannelId;
    public Intent appOpenInterstitialIntent;

}
