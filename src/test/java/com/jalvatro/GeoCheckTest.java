/*
 * Drives the geolocation check end to end against the MockWebServer. A real-game URL, a sportsbook
 * bridge message and a queued worker each send a licence request. The tests then check the
 * dialogs, the loaded page, the evaluated JavaScript and the next-check alarm. Request bodies are
 * read back in the order the server received them, so each test queues its answers in the order
 * the app sends its requests. Tests that need a valid check call onGeolocationAvailable themselves
 * after the licence request, then assert the geocheck request and what follows it.
 */
package com.jalvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.Fragment;

import com.jalvatro.widgets.BackToLobbyDialog;
import com.jalvatro.widgets.ErrorDialog;
import com.jalvatro.widgets.GeoCheckPopUpDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 10: the geolocation check from a real game link, the sportsbook and the worker, against a
 * local licence and geo check server. The client stand-in grants no licence, so what follows a
 * granted geolocation starts where the client would call back: onGeolocationAvailable(token).
 */
@RunWith(RobolectricTestRunner.class)
public class GeoCheckTest extends SessionTestBase {
    private static final String GAME = LOBBY + "play/real/slot-1/";
    private static final String LICENCE = "{\"responseCode\":0,\"licenseKey\":\"LICENCE-1\"}";
    /**
     * An empty licence stops the client at its licence format check, before any answer.
     */
    static final String EMPTY_LICENCE = "{\"responseCode\":0,\"licenseKey\":\"\"}";
    private static final String VALID = "{\"responseCode\":0,\"isValid\":true,\"nextCheckTimeToLive\":600,\"buffer\":30}";

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Grants fine location, logs in and queues the licence answer before the game URL, so the
     * licence request that the URL triggers gets that answer. The client must take over the URL,
     * hence assertTrue.
     */
    private void openGame(String licence) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        logIn();
        answer(200, licence);
        assertTrue(client.shouldOverrideUrlLoading(webView, GAME));
        idle();
    }

    /**
     * Waits up to five seconds for the next request the server received and returns its body as
     * text, or null when none arrives.
     */
    private String request() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        return request == null ? null : request.getBody().readUtf8();
    }

    /**
     * Game link, licence from the server, the client's answer (as the client would give it) and the
     * geo check server's answer.
     */
    private void playBehindLicence(String geoCheckAnswer) throws InterruptedException {
        // With the empty licence only the licence request reaches the server, so the next request
        // taken is the geocheck.
        openGame(EMPTY_LICENCE);
        assertTrue(request().startsWith("request=geoLicense&sid=sid1&pluginLicenseId=1"));
        answer(200, geoCheckAnswer);
        // Enters the flow where a granted geolocation calls back; TOKEN-1 is the packet, which the
        // geocheck request body must carry.
        GeoCheckScheduler.getInstance().onGeolocationAvailable("TOKEN-1");
        idle();
        assertTrue(request().startsWith("request=geocheck&sid=sid1&packet=TOKEN-1&pluginLicenseId=1"));
    }

    /** The action of the geo scheduler's next-check alarm, as its own pending intent has it. */
    private static String geoAction() {
        // Reads the action from the intent saved in the scheduler's own pending intent, so tests
        // can look up or fire that alarm without knowing the action string.
        return shadowOf(GeoCheckScheduler.getInstance().getGeoChekPendingIntent()).getSavedIntent().getAction();
    }

    @Test
    public void realGameLinkAsksLicenceAndClientRefusesIt() throws Exception {
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        openGame(LICENCE);
        assertNotNull(dialog(GeoCheckPopUpDialog.getTagValue()));
        assertTrue(request().startsWith("request=geoLicense&sid=sid1&pluginLicenseId=1"));
        Fragment error = dialog(ErrorDialog.getTagValue());
        // The error dialog shows the generic message formatted with "3", and the game page must
        // not have loaded.
        assertEquals(app.getString(R.string.sorry_something_went_wrong, "3"), text(error, R.id.dialog_current_date));
        assertFalse(GeoCheckScheduler.getInstance().isInRealGame());
        assertNotEquals(GAME, loaded());
        click(error, R.id.dialog_button);
        assertNull(dialog(GeoCheckPopUpDialog.getTagValue()));
    }

    @Test
    public void licenceErrorFromServerShowsSitePage() throws Exception {
        // A non-zero responseCode with a redirectUrl makes the WebView load that URL instead of
        // the game.
        openGame("{\"responseCode\":7,\"redirectUrl\":\"" + LOBBY + "geo-error/\"}");
        // Takes the licence request off the server, so the next request read in
        // nextGameAsksLicenceAgain is its own.
        request();
        idle();
        assertEquals(LOBBY + "geo-error/", loaded());
        assertNull(dialog(GeoCheckPopUpDialog.getTagValue()));
        nextGameAsksLicenceAgain();
    }

    @Test
    public void locationServicesOffShowTheLocationPrompt() {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openGame(LICENCE);
        Fragment prompt = dialog(ErrorDialog.getTagValue());
        assertEquals(app.getString(R.string.geo_comply_alert_location_title), text(prompt, R.id.dialog_title));
        assertEquals(app.getString(R.string.geo_comply_gps_location), text(prompt, R.id.dialog_current_date));

        // turned, the prompt keeps its text and its button still closes it; the geo check dialog
        // comes back and asks for the licence again
        answer(200, LICENCE);
        // recreate runs the destroy and create that a configuration change would; the answer
        // queued just before serves the licence request the new activity sends.
        activity = controller.recreate().get();
        prompt = dialog(ErrorDialog.getTagValue());
        assertEquals(app.getString(R.string.geo_comply_alert_location_title), text(prompt, R.id.dialog_title));
        assertEquals(app.getString(R.string.geo_comply_gps_location), text(prompt, R.id.dialog_current_date));
        click(prompt, R.id.dialog_button);
        assertNull(dialog(ErrorDialog.getTagValue()));
    }

    @Test
    public void unreadableLicenceAnswerShowsErrorAndLeavesTheGame() throws Exception {
        openGame("no licence here");
        assertTrue(request().startsWith("request=geoLicense&sid=sid1&pluginLicenseId=1"));
        idle();
        Fragment error = dialog(ErrorDialog.getTagValue());
        assertEquals(app.getString(R.string.sorry_something_went_wrong, "License is null"), text(error, R.id.dialog_current_date));
        click(error, R.id.dialog_button);
        assertNull(dialog(GeoCheckPopUpDialog.getTagValue()));
        assertEquals(MAIN_PAGE, loaded());
    }

    @Test
    public void validAnswerLoadsGameAndSchedulesNextCheck() throws Exception {
        playBehindLicence(VALID);
        assertEquals(GAME, loaded());
        assertNull(dialog(GeoCheckPopUpDialog.getTagValue()));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("GEO_CHECK_RESPONSE"));
        // The expected alarm is now plus 600 minus 30 seconds, that is 570000 ms, with 5000 ms of
        // slack for the time the test itself takes.
        assertEquals(System.currentTimeMillis() + 570000, alarm(geoAction()).triggerAtTime, 5000);
    }

    @Test
    public void invalidAnswerBlocksRealPlay() throws Exception {
        // responseCode 100 with isValid false leaves the game unloaded and the real-game flag off.
        playBehindLicence("{\"responseCode\":100,\"isValid\":false}");
        assertNull(dialog(GeoCheckPopUpDialog.getTagValue()));
        assertNotEquals(GAME, loaded());
        assertFalse(GeoCheckScheduler.getInstance().isInRealGame());
        // Loading another lobby page brings up BackToLobbyDialog, whose button returns to the main
        // page.
        webView.loadUrl(LOBBY + "promotions/");
        click(dialog(BackToLobbyDialog.class.getSimpleName()), R.id.dialog_button_back_to_lobby);
        assertEquals(MAIN_PAGE, loaded());
        nextGameAsksLicenceAgain();
    }

    /** No geo dialog is left open from a refusal: the next real game shows its own and asks again. */
    private void nextGameAsksLicenceAgain() throws InterruptedException {
        openGame(EMPTY_LICENCE);
        assertNotNull(dialog(GeoCheckPopUpDialog.getTagValue()));
        assertTrue(request().startsWith("request=geoLicense&sid=sid1&pluginLicenseId=1"));
    }

    @Test
    public void workerRunsTheNextCheck() throws Exception {
        // MainActivity starts the geo check and session timer workers
        for (int i = 0; i < 500 && work.size() < 2; i++) {
            idle();
            Thread.sleep(10);
        }
        // By now the loop above has waited up to 500 rounds of 10 ms, about five seconds, for both
        // workers to be queued.
        playBehindLicence(VALID);
        // Gives the worker's licence request an empty licence, so its check ends after that
        // request.
        answers("geoLicense", EMPTY_LICENCE);
        // Runs every queued worker task on this thread until poll returns null.
        for (Runnable task; (task = work.poll()) != null; ) {
            task.run();
        }
        idle();
        String body;
        // Skips the other requests the workers sent until a licence request arrives or none comes
        // within five seconds; a null body then throws in the assert below.
        do {
            body = request();
        } while (body != null && !body.startsWith("request=geoLicense"));
        assertTrue(body.startsWith("request=geoLicense&sid=sid1&pluginLicenseId=1"));
    }

    @Test
    public void sportsbookCheckThroughTheBridge() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        logIn();
        answer(200, EMPTY_LICENCE);
        // Fetches the object registered under INTERFACE_NAME, the one that page JavaScript calls.
        NativeJavascriptInterface bridge = (NativeJavascriptInterface) shadowOf(webView).getJavascriptInterface(NativeJavascriptInterface.INTERFACE_NAME);
        // START_GEO_CHECK_REQUEST starts a check without a game URL; the dialog and the licence
        // request follow as they do for a game.
        bridge.postMessage("{\"type\":\"START_GEO_CHECK_REQUEST\"}");
        assertNotNull(dialog(GeoCheckPopUpDialog.getTagValue()));
        assertTrue(request().startsWith("request=geoLicense&sid=sid1"));
        answer(200, VALID);
        GeoCheckScheduler.getInstance().onGeolocationAvailable("TOKEN-2");
        idle();
        assertTrue(request().startsWith("request=geocheck&sid=sid1&packet=TOKEN-2&pluginLicenseId=1"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"isValid\":true"));
        assertNull(dialog(GeoCheckPopUpDialog.getTagValue()));

        // STOP_GEO_CHECK_REQUEST clears the sportsbook requirement flag.
        bridge.postMessage("{\"type\":\"STOP_GEO_CHECK_REQUEST\"}");
        idle();
        assertFalse(GeoCheckScheduler.getInstance().isGeoCheckRequiredForSportsBook());
    }

    @Test
    public void logoutStopsTheChecks() throws Exception {
        playBehindLicence(VALID);
        logOut();
        assertFalse(GeoCheckScheduler.getInstance().isInRealGame());
        // Logout cancels the next-check alarm.
        assertNull(alarm(geoAction()));
        // Sends the alarm's action by hand and checks that the server request count is unchanged,
        // so an alarm arriving after logout runs no check.
        int requests = server.getRequestCount();
        app.sendBroadcast(new Intent(geoAction()));
        idle();
        assertEquals(requests, server.getRequestCount());
    }
}
