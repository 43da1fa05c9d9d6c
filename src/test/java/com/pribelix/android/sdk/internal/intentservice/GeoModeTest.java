/*
 * Checks geo mode against a mock server that startGeo sets up to serve a chosen config, a
 * one-geofence list, and a transition answer that carries a notification. startGeo can grant fine
 * location before init. Tests build the broadcasts by hand and pass them to GeoBroadcastReceiver.
 * They check through JobScheduler's pending jobs that the right job service was scheduled, then
 * call that service's onHandleWork directly. Results are read from server requests, from log lines
 * polled under the PribeLix tag, from geo state read back through LocationSettings, and from
 * posted notifications.
 */
package com.pribelix.android.sdk.internal.intentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;
import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.SdkTestBase;
import com.pribelix.android.sdk.internal.location.geo.GeofenceTransitionState;
import com.pribelix.android.sdk.internal.location.geo.LocationSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Geo mode from the SDK's start: the server's config, GeoBroadcastReceiver and the job intent
 * services it enqueues. Google location services are not on a Robolectric device, so their calls
 * fail there: what is asked of them is read from the SDK's log, and their broadcasts are built as
 * they deliver them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoModeTest extends SdkTestBase {

    /**
     * The config that turns geo on; after it LocationSettings must report GeoMode.Mode2, which the
     * transition test waits for.
     */
    private static final String GEO_ON = "{\"geo\": {\"enabled\": true, \"geo_mode\": 1}}";
    /**
     * One geofence centred where location() and transition() place the device, with the same 200 m
     * radius.
     */
    private static final String CASINO = "[{\"id\": \"casino\", \"lat\": 40.7, \"lng\": -74.0, \"radius\": 200}]";

    private void startGeo(String config, boolean permission) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The transitions path is tested before /geofences because it contains that text;
                // in the other order a transition report would get the geofence list.
                String body = path.endsWith("/config") ? config
                        : path.contains("/geofences/transitions") ? "{\"notification\": {\"pushtext\": \"Welcome in\", \"phash\": \"g1\"}}"
                        : path.contains("/geofences") ? "{\"geofences\": " + CASINO + "}" : "{}";
                return new MockResponse().setBody(body);
            }
        });
        // Granted before init(), so the SDK sees the permission from its start.
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        init();
    }

    /**
     * Polls up to 100 times, 50 ms apart, idling the main looper each time; the last call makes a
     * timeout fail the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static boolean logged(String part) {
        return ShadowLog.getLogsForTag("PribeLix").stream().anyMatch(log -> log.msg.contains(part));
    }

    /**
     * Hands the broadcast to GeoBroadcastReceiver and checks that it scheduled the given job
     * service, which the test then runs as JobScheduler would.
     */
    private void receive(Intent intent, Class<?> service) {
        // onReceive is called directly rather than through a broadcast. The loop ORs over every
        // pending job, so any job for the service counts. The job itself is not run here.
        new GeoBroadcastReceiver().onReceive(app, intent);
        boolean scheduled = false;
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            scheduled |= job.getService().getClassName().equals(service.getName());
        }
        assertTrue(scheduled);
    }

    /**
     * A fresh instance on each call; the tests use it both to read what the SDK stored and to seed
     * geofences before a start.
     */
    private LocationSettings locationSettings() {
        return new LocationSettings(app, new GeofenceTransitionState(app));
    }

    /**
     * The same point as the geofence centre, so the geofence request must carry lat 40.7 and lng
     * -74.0.
     */
    private static Location location() {
        Location location = new Location("fused");
        location.setLatitude(40.7);
        location.setLongitude(-74.0);
        return location;
    }

    /**
     * A significant location update as the fused location provider broadcasts it.
     */
    private static Intent locationUpdate() {
        // The result sits under the extra key that the fused provider uses for its location
        // result.
        return new Intent(GeoBroadcastReceiver.ACTION_GEO_SIGNIFICANT_DISTANCE).putExtra(
                "com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(location())));
    }

    /**
     * A geofence transition as Google location services broadcast it.
     */
    private static Intent transition(int transition) {
        // The geofence is written to a Parcel and marshalled to bytes, then put in a list under
        // the geofence_list extra. The transition type and triggering location travel beside it.
        // The parcel is recycled only after marshall() has produced its bytes.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId("casino").setCircularRegion(40.7, -74.0, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build()).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        return new Intent(GeoBroadcastReceiver.ACTION_GEO_TRANSITION)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location());
    }

    @Test
    public void significantLocationChangeIsReportedAndReturnedGeofencesRegistered() throws Exception {
        startGeo(GEO_ON, true);
        // Waiting for the distance-based request shows that geo setup from the config has run
        // before the update arrives.
        await(() -> logged("requesting location updates for " + GeoBroadcastReceiver.ACTION_GEO_SIGNIFICANT_DISTANCE));

        Intent update = locationUpdate();
        receive(update, GeofenceRefreshJobIntentService.class);
        // The same intent the receiver got is handed to the service, as JobScheduler would deliver
        // it.
        Robolectric.buildService(GeofenceRefreshJobIntentService.class).create().get().onHandleWork(update);

        // take skips earlier requests until the geofence GET, whose query carries the update's
        // coordinates.
        RecordedRequest request = take("/geofences");
        assertEquals("GET", request.getMethod());
        assertEquals("40.7", request.getRequestUrl().queryParameter("lat"));
        assertEquals("-74.0", request.getRequestUrl().queryParameter("lng"));
        // The geofences sent for registration are logged as a JSON array, so the match uses the
        // array form of CASINO.
        await(() -> logged("registering geofences " + new JSONArray(CASINO)));
        assertEquals("casino", locationSettings().getGeofences().getJSONObject(0).getString("id"));
    }

    @Test
    public void geofenceTransitionIsReportedOnceAndItsNotificationShown() throws Exception {
        startGeo(GEO_ON, true);
        await(() -> locationSettings().getGeoMode() == LocationSettings.GeoMode.Mode2);

        Intent enter = transition(Geofence.GEOFENCE_TRANSITION_ENTER);
        receive(enter, GeofenceTransitionJobIntentService.class);
        GeofenceTransitionJobIntentService service = Robolectric.buildService(GeofenceTransitionJobIntentService.class).create().get();
        service.onHandleWork(enter);

        // The report is a JSON body naming the geofence and the transition in lower case.
        JSONObject report = new JSONObject(take("/geofences/transitions").getBody().readUtf8());
        assertEquals("casino", report.getString("geofence_id"));
        assertEquals("enter", report.getString("transition"));
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // The notification's text is the pushtext from the server's transition answer.
        await(() -> shadowOf(notificationManager).size() == 1);
        assertEquals("Welcome in", shadowOf(shadowOf(notificationManager).getAllNotifications().get(0)).getContentText());

        // Delivered again, the same entry is not reported; the exit is.
        service.onHandleWork(enter);
        service.onHandleWork(transition(Geofence.GEOFENCE_TRANSITION_EXIT));
        // take returns the next transitions request; if the repeated entry had been sent, it would
        // come first and this check would fail.
        report = new JSONObject(take("/geofences/transitions").getBody().readUtf8());
        assertEquals("exit", report.getString("transition"));
    }

    @Test
    public void afterRebootSavedGeofencesAndLocationUpdatesAreRegisteredAgain() throws Exception {
        startGeo(GEO_ON, true);
        // Waiting for the time-based request means geo start has finished before the saved
        // geofences are seeded.
        await(() -> logged("requesting location updates for " + GeoBroadcastReceiver.ACTION_GEO_SIGNIFICANT_TIME));
        locationSettings().setGeofences(new JSONArray(CASINO));
        // Clearing the log leaves only lines written after the boot broadcast, so the checks below
        // cannot match the start's own lines.
        ShadowLog.clear();

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        receive(boot, GeoRegistrationJobIntentService.class);
        Robolectric.buildService(GeoRegistrationJobIntentService.class).create().get().onHandleWork(boot);

        assertTrue(logged("requesting location updates for " + GeoBroadcastReceiver.ACTION_GEO_SIGNIFICANT_DISTANCE));
        assertTrue(logged("requesting location updates for " + GeoBroadcastReceiver.ACTION_GEO_SIGNIFICANT_TIME));
        assertTrue(logged("registering geofences " + new JSONArray(CASINO)));
        // Robolectric's device has no Google location services: the SDK logs their refusal.
        await(() -> logged("geofences not registered"));
    }

    @Test
    public void withGeoDisabledNothingIsRequested() throws Exception {
        startGeo("{\"geo\": {\"enabled\": false}}", true);
        // Nothing is expected to appear, so the start is given a fixed half second rather than a
        // condition to poll.
        Thread.sleep(500);

        // Both services are run directly, without the receiver, to show they do nothing themselves
        // when geo is off.
        Robolectric.buildService(GeoRegistrationJobIntentService.class).create().get().onHandleWork(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Robolectric.buildService(GeofenceRefreshJobIntentService.class).create().get().onHandleWork(locationUpdate());

        assertFalse(logged("requesting location updates"));
        // Drains every recorded request until a second passes with none; none of them may touch
        // /geofences.
        for (RecordedRequest request; (request = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            assertFalse(request.getPath(), request.getPath().contains("/geofences"));
        }
    }

    @Test
    public void withoutLocationPermissionNoUpdatesOrGeofencesAreRequested() throws Exception {
        // Saved before the start, so the SDK has geofences it could register and must refuse for
        // lack of permission.
        locationSettings().setGeofences(new JSONArray(CASINO));
        startGeo(GEO_ON, false);
        await(() -> logged("location permission not granted, no significant location updates requested"));
        await(() -> logged("location permission not granted, no geofences registered"));
        assertFalse(logged("requesting location updates"));
    }
}
