package com.pribelix.android.sdk.internal.settings;

import android.content.Context;
import android.provider.Settings.Secure;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes the device id Settings keeps: a name-based UUID of the app key and the device's
 * ANDROID_ID, or a random one when the device gives no ANDROID_ID.
 */
public final class DeviceUuidService {

    private DeviceUuidService() {
    }

    /**
     * The same app key and ANDROID_ID always give the same UUID, while two apps on one device get
     * different ids.
     */
    public static String generateHashDeviceUUID(String appKey, Context context) {
        String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            // Differs on each call, so the caller must keep it.
            return UUID.randomUUID().toString();
        }
        return UUID.nameUUIDFromBytes((appKey + ":" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
