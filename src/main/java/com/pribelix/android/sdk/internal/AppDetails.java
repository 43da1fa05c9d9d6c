/*
 * Reads the host app's name, package and version from the Context and its PackageManager. Each
 * getter asks again on every call, so nothing is cached in this singleton.
 */
package com.pribelix.android.sdk.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What the host app says about itself: name, package and version.
 */
@Singleton
public class AppDetails {

    private final Context context;

    @Inject
    public AppDetails(Context context) {
        this.context = context;
    }

    public String getAppName() {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // Falls back to the package name when the package manager gives no label.
        return label == null ? context.getPackageName() : label.toString();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * @return the app's versionName, or "" when the package manager has none.
     */
    public String getAppVersion() {
        try {
            // Flags 0 asks for only the basic PackageInfo, which already carries versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
