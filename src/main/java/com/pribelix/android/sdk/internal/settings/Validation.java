package com.pribelix.android.sdk.internal.settings;

import com.pribelix.android.sdk.internal.log.Logger;

/**
 * Checks the app key given to init; a refusal says why in the log.
 */
public final class Validation {

    private Validation() {
    }

    public static boolean isValidAppKey(String appKey) {
        // A key of only whitespace counts as missing; the key itself is never trimmed.
        if (appKey == null || appKey.trim().isEmpty()) {
            Logger.e("PribeLix: the app key is missing. Set Options.appKey to the key of your app.");
            return false;
        }
        return true;
    }
}
