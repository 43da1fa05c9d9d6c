/*
 * Turns a location into a geofence refresh. After checking that the config has geo enabled and in
 * mode 2, it GETs the geofences near the location, with lat, lng and accuracy as query parameters.
 * It then passes the reply's array to LocationMonitor, which saves it, drops stale transition
 * state and registers the geofences again. Failures are only logged, so the geofences registered
 * before stay in place.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.location.Location;

import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpJSONResponseHandler;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the geofences around a location ({"geofences": [...]}) and has them
 * registered.
 */
public class GeofenceApi {

    private final Settings settings;
    private final HttpClient httpClient;
    private final LocationSettings locationSettings;
    private final LocationMonitor locationMonitor;
    private final ConfigService configService;
    private final UrlBuilder urlBuilder;

    @Inject
    public GeofenceApi(Settings settings, HttpClient httpClient, LocationSettings locationSettings,
                       LocationMonitor locationMonitor, ConfigService configService, UrlBuilder urlBuilder) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.locationSettings = locationSettings;
        this.locationMonitor = locationMonitor;
        this.configService = configService;
        this.urlBuilder = urlBuilder;
    }

    /**
     * Nothing is sent while the server's config has geo switched off or in another mode than 2.
     */
    public void requestGeofences(Location location) {
        // Both checks come before the location is read; when either fails, no request is made and
        // the registered geofences are left as they are.
        if (!configService.serviceEnabled(ConfigService.ConfigServiceType.GEO)
                || locationSettings.getGeoMode() != LocationSettings.GeoMode.Mode2) {
            Logger.d("PribeLix: geo mode 2 is off, location not reported");
            return;
        }
        Map<Object, Object> params = new HashMap<>();
        params.put("lat", location.getLatitude());
        params.put("lng", location.getLongitude());
        // HttpClient turns each value into text with String.valueOf, so an accuracy of 12.5f goes
        // out as accuracy=12.5.
        params.put("accuracy", location.getAccuracy());
        httpClient.httpGet(urlBuilder.getGeofencesUrl(settings.getAppKey(), settings.getTrackingId()), params,
                new HttpJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject data) {
                        JSONArray geofences = data.optJSONArray("geofences");
                        // A reply without a geofences array counts as an empty list: the saved
                        // list becomes [], every stored transition state is dropped, and
                        // registerGeofences only removes the earlier registration.
                        locationMonitor.replaceGeofences(geofences == null ? new JSONArray() : geofences);
                    }

                    @Override
                    public void onJsonException(JSONException e) {
                        Logger.e("PribeLix: geofences response was not JSON", e);
                    }

                    @Override
                    public void onError(String responseBody, int httpStatusCode) {
                        // Non-2xx replies leave the saved geofences unchanged.
                        Logger.e("PribeLix: geofences request failed with code " + httpStatusCode + ": " + responseBody);
                    }

                    @Override
                    public void onFailure(IOException e) {
                        Logger.e("PribeLix: geofences request failed", e);
                    }
                });
    }
}
