package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelix.android.sdk.internal.log.Logger;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The geo part of the server config ({"enabled": true, "geo_mode": 1, "significant_distance_m":
 * 500, "significant_time_s": 3600}) and the geofences last registered. Both are saved, so geo
 * mode starts again after a reboot.
 */
@Singleton
public class LocationSettings {

    /**
     * The geo modes in the order of the config's geo_mode index.
     */
    public enum GeoMode {
        Mode1,
        Mode2
    }

    private static final String PREFS_FILE_NAME = "OL_LOCATION_SETTINGS";
    private static final String GEO_DATA_CONFIG_KEY = "geo_data_config";
    private static final String GEOFENCES_KEY = "geofences";

    private final SharedPreferences preferences;
    private final GeofenceTransitionState geofenceTransitionState;
    private JSONObject geoDataConfig;

    @Inject
    public LocationSettings(Context context, GeofenceTransitionState geofenceTransitionState) {
        this.preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        this.geofenceTransitionState = geofenceTransitionState;
        this.geoDataConfig = parse(preferences.getString(GEO_DATA_CONFIG_KEY, null));
    }

    public void assignGeoDataConfig(JSONObject geoDataConfig) {
        this.geoDataConfig = geoDataConfig;
    }

    public void saveGeoDataConfig(JSONObject geoDataConfig) {
        preferences.edit().putString(GEO_DATA_CONFIG_KEY, geoDataConfig.toString()).apply();
    }

    /**
     * @return the configured mode, or null when no geo config was ever assigned
     */
    public GeoMode getGeoMode() {
        if (geoDataConfig == null) {
            return null;
        }
        return GeoMode.values()[geoDataConfig.optInt("geo_mode")];
    }

    public float getSignificantDistanceMeters() {
        return (float) geoDataConfig.optDouble("significant_distance_m", 500);
    }

    public long getSignificantTimeMillis() {
        return geoDataConfig.optLong("significant_time_s", 3600) * 1000;
    }

    public JSONArray getGeofences() {
        try {
            return new JSONArray(preferences.getString(GEOFENCES_KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Saves the geofences now registered and drops the transition state of those that are gone.
     */
    public void setGeofences(JSONArray geofences) {
        preferences.edit().putString(GEOFENCES_KEY, geofences.toString()).apply();
        Set<String> geofenceIds = new HashSet<>();
        for (int i = 0; i < geofences.length(); i++) {
            geofenceIds.add(geofences.optJSONObject(i).optString("id"));
        }
        geofenceTransitionState.retain(geofenceIds);
    }

    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger.e("PribeLix: saved geo config is not JSON", e);
            return null;
        }
    }
}
