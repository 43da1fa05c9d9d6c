/*
 * Collects string key-value pairs that LocalNotificationService copies into a scheduled
 * notification's data. put returns the bundle so calls can be chained, and a repeated key
 * overwrites the earlier value.
 */
package com.pribelix.android.sdk.internal.notification.local;

import com.pribelix.android.sdk.LocalNotificationMetadataBundle;

import java.util.HashMap;
import java.util.Map;

public class LocalNotificationMetadataBundleImpl implements LocalNotificationMetadataBundle {

    private final Map<String, String> metadata = new HashMap<>();

    @Override
    public LocalNotificationMetadataBundle put(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }
}
