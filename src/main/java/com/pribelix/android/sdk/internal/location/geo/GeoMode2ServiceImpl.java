/*
 * Runs geo mode 2 through three entry points fed by broadcasts. registerLocationUpdates starts
 * LocationMonitor only while LocationSettings reports mode 2. refreshGeofences takes the last
 * location from a fused location update and hands it to GeofenceApi, whose answer replaces the
 * saved and registered geofences. handleGeofenceTransition checks each triggering geofence against
 * the persisted inside/outside state in GeofenceTransitionState and POSTs only the ones whose
 * state changed. The server's reply to that POST may carry a notification object, which
 * NotificationSender shows.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationResult;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpJSONResponseHandler;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geo mode 2 on Google location services. A transition the server answers with a
 * {"notification": {"pushtext", "phash", "messagecontent"}} is shown as a notification.
 */
public class GeoMode2ServiceImpl implements GeoMode2Service {

    private final LocationSettings locationSettings;
    private final Settings settings;
    private final HttpClient httpClient;
    private final LocationMonitor locationMonitor;
    private final GeofenceApi geofenceApi;
    private final NotificationSender notificationSender;
    private final UrlBuilder urlBuilder;
    private final PayloadBuilder payloadBuilder;

    @Inject
    public GeoMode2ServiceImpl(LocationSettings locationSettings, Settings settings, HttpClient httpClient,
                               LocationMonitor locationMonitor, GeofenceApi geofenceApi,
                               NotificationSender notificationSender, UrlBuilder urlBuilder,
                               PayloadBuilder payloadBuilder) {
        this.locationSettings = locationSettings;
        this.settings = settings;
        this.httpClient = httpClient;
        this.locationMonitor = locationMonitor;
        this.geofenceApi = geofenceApi;
        this.notificationSender = notificationSender;
        this.urlBuilder = urlBuilder;
        this.payloadBuilder = payloadBuilder;
    }

    @Override
    public void registerLocationUpdates() {
        // getGeoMode returns null before any geo config is assigned; null differs from Mode2, so
        // that case also returns here without monitoring.
        if (locationSettings.getGeoMode() != LocationSettings.GeoMode.Mode2) {
            Logger.d("PribeLix: no geo mode 2 config, no location updates requested");
            return;
        }
        locationMonitor.startMonitoring();
    }

    @Override
    public void refreshGeofences(Intent locationUpdate) {
        // extractResult yields null when the intent carries no location result, so both that case
        // and a result without a location end at the warning below.
        LocationResult locationResult = LocationResult.extractResult(locationUpdate);
        Location location = locationResult == null ? null : locationResult.getLastLocation();
        if (location == null) {
            Logger.w("PribeLix: location update without a location");
            return;
        }
        geofenceApi.requestGeofences(location);
    }

    @Override
    public void handleGeofenceTransition(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // A null event, an error event or one without triggering geofences is only logged; on a
        // null event the status string is left off, so getErrorCode is never called on null.
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            Logger.e("PribeLix: geofencing event with error "
                    + (event == null ? "" : GeofenceStatusCodes.getStatusCodeString(event.getErrorCode())));
            return;
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // isNewTransition writes the new state before the report is sent, so an ENTER for a
            // geofence already stored as inside returns false and is skipped. A report that fails
            // afterwards is not sent again when the same transition arrives later.
            if (locationMonitor.isNewTransition(geofence.getRequestId(), event.getGeofenceTransition())) {
                reportTransition(geofence.getRequestId(), event.getGeofenceTransition(), event.getTriggeringLocation());
            }
        }
    }

    private void reportTransition(String geofenceId, int transition, Location location) {
        try {
            JSONObject payload = payloadBuilder.constructBasePayload();
            payload.put("geofence_id", geofenceId);
            // Every transition other than ENTER is reported as exit; GeofenceRequester registers
            // only ENTER and EXIT.
            payload.put("transition", transition == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter" : "exit");
            // The triggering location can be absent, and then lat and lng are left out of the
            // body.
            if (location != null) {
                payload.put("lat", location.getLatitude());
                payload.put("lng", location.getLongitude());
            }
            // The response handler runs on the HTTP client's thread; a reply without a
            // notification object is ignored, and errors only reach the log.
            httpClient.httpPost(urlBuilder.getGeofenceTransitionUrl(settings.getAppKey(), settings.getTrackingId()), payload,
                    new HttpJSONResponseHandler() {
                        @Override
                        public void onResponse(JSONObject data) {
                            JSONObject notification = data.optJSONObject("notification");
                            if (notification == null) {
                                return;
                            }
                            try {
                                notificationSender.sendNotification(notification);
                            } catch (JSONException e) {
                                Logger.e("PribeLix: geo notification metadata is not JSON", e);
                            }
                        }

                        @Override
                        public void onJsonException(JSONException e) {
                            Logger.e("PribeLix: geofence transition response was not JSON", e);
                        }

                        @Override
                        public void onError(String responseBody, int httpStatusCode) {
                            Logger.e("PribeLix: geofence transition report failed with code " + httpStatusCode + ": " + responseBody);
                        }

                        @Override
                        public void onFailure(IOException e) {
                            Logger.e("PribeLix: geofence transition report failed", e);
                        }
                    });
        } catch (JSONException e) {
            Logger.e("PribeLix: could not build the geofence transition payload", e);
        }
    }
}
