package com.pribelix.android.sdk.internal.settings;

import com.pribelix.android.sdk.internal.log.Logger;

import java.util.regex.Pattern;

/**
 * Checks the app key given to init; each refusal says why in the log.
 */
public final class Validation {

    /**
     * The key goes into URL paths, so only letters, digits, '-' and '_' are allowed.
     */
    private static final Pattern APP_KEY = Pattern.compile("[A-Za-z0-9_-]+");

    private Validation() {
    }

    public static boolean isValidAppKey(String appKey) {
        if (appKey == null || appKey.trim().isEmpty()) {
            Logger.e("PribeLix: the app key is missing. Set Options.appKey to the key of your app.");
            return false;
        }
        if (!APP_KEY.matcher(appKey).matches()) {
            Logger.e("PribeLix: the app key \"" + appKey + "\" may only contain letters, digits, '-' and '_'.");
            return false;
        }
        return true;
    }
}
