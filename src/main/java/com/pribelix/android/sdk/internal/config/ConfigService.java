/*
 * Loads the app's remote config over HTTP and answers lookups against the last copy loaded.
 * loadConfig asks HttpClient for the config URL built from the app key. On a JSON response the
 * whole object replaces the held one before the handler hears SUCCESS. On any failure the previous
 * config stays in place and the handler hears ERROR. All lookups go through serviceConfig, so a
 * missing service object or key falls back to off or to the caller's default.
 */
package com.pribelix.android.sdk.internal.config;

import android.content.Context;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpJSONResponseHandler;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's remote config: one object per service, e.g.
 * {"geo": {"enabled": true, "geo_mode": 1}, "inbox": {"enabled": true, "sync_time_limit_s": 60}}.
 * Until a load succeeds, every service reads as off and every value as its default.
 */
@Singleton
public class ConfigService {

    /**
     * Each constant's key is the top-level name of its object in the config JSON, returned by
     * toString and used by serviceConfig.
     */
    public enum ConfigServiceType {
        GEO("geo"),
        INBOX("inbox");

        private final String key;

        ConfigServiceType(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    public enum ConfigCompletionStatus {
        SUCCESS,
        ERROR
    }

    public interface ConfigCompletionHandler {
        void completedWithStatus(ConfigCompletionStatus status);
    }

    private final Settings settings;
    private final HttpClient httpClient;
    private final UrlBuilder urlBuilder;
    /**
     * Volatile so that a config replaced inside a response callback is seen by lookups on other
     * threads. It starts as an empty object rather than null, so lookups before any load need no
     * null check.
     */
    private volatile JSONObject config = new JSONObject();

    @Inject
    public ConfigService(Context context, Settings settings, HttpClient httpClient, UrlBuilder urlBuilder) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.urlBuilder = urlBuilder;
    }

    /**
     * Fetches the config for the app key; the handler hears SUCCESS once it is in use, ERROR
     * otherwise.
     */
    public void loadConfig(final ConfigCompletionHandler handler) {
        httpClient.httpGet(urlBuilder.getConfigUrl(settings.getAppKey()), new HttpJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                // Assigned before completing, so a handler can already read the new config inside
                // its callback.
                config = data;
                complete(handler, ConfigCompletionStatus.SUCCESS);
            }

            @Override
            public void onJsonException(JSONException e) {
                Logger.e("PribeLix: config response was not JSON", e);
                complete(handler, ConfigCompletionStatus.ERROR);
            }

            @Override
            public void onError(String responseBody, int httpStatusCode) {
                Logger.e("PribeLix: config request failed with code " + httpStatusCode + ": " + responseBody);
                complete(handler, ConfigCompletionStatus.ERROR);
            }

            @Override
            public void onFailure(IOException e) {
                Logger.e("PribeLix: config request failed", e);
                complete(handler, ConfigCompletionStatus.ERROR);
            }
        });
    }

    public boolean serviceEnabled(ConfigServiceType type) {
        JSONObject service = serviceConfig(type);
        // A service object without "enabled" counts as disabled; for example, {"geo": {}} gives
        // false.
        return service != null && service.optBoolean("enabled", false);
    }

    /**
     * @return the service's object in the config, or null when the config has none.
     */
    public JSONObject serviceConfig(ConfigServiceType type) {
        return config.optJSONObject(type.toString());
    }

    public long integerValue(ConfigServiceType type, String key, long defaultValue) {
        JSONObject service = serviceConfig(type);
        // optLong also returns the default when the value can't be read as a number. With the
        // example config, integerValue(INBOX, "sync_time_limit_s", 30) gives 60, and it gives 30
        // before any load.
        return service == null ? defaultValue : service.optLong(key, defaultValue);
    }

    private static void complete(ConfigCompletionHandler handler, ConfigCompletionStatus status) {
        // The handler may be null for callers that only want the config loaded.
        if (handler != null) {
            handler.completedWithStatus(status);
        }
    }
}
