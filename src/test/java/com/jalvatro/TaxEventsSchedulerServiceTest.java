/*
 * Tests the tax, IP and reality-check polling that TaxEventsSchedulerService does once a logged-in
 * user opens a real game. `poll()` installs the server's answers, logs in and opens the game, then
 * runs one check by hand. To do so it takes the intent out of the alarm the app scheduled and
 * handles it through Robolectric's intent-service controller. Each test then looks at three
 * results: which dialog appears, whether the service's alarm is still scheduled (polling
 * continues) or gone (polling stopped), and what was posted back. It finds the posts with
 * `request()`, which consumes recorded requests in order.
 */
package com.jalvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalvatro.services.TaxEventsSchedulerService;
import com.jalvatro.widgets.TaxFragment;
import com.jalvatro.widgets.TaxIpActionFragment;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 4, tax events, IP switching and reality check: polled by TaxEventsSchedulerService once a
 * logged-in user opens a real game, and shown over MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxEventsSchedulerServiceTest extends SessionTestBase {

    /**
     * `alarm()` also matches a component's class name, so this finds the service's own alarm.
     */
    private static final String SERVICE = TaxEventsSchedulerService.class.getName();

    /**
     * The three arguments are pasted in as raw JSON, so `status("{}", "{}", "{}")` gives
     * `{"status":0,"data":{"tax_event_status":{},"reality_check":{},"ip_status":{}}}`.
     */
    private static String status(String taxEventStatus, String realityCheck, String ipStatus) {
        return "{\"status\":0,\"data\":{\"tax_event_status\":" + taxEventStatus + ",\"reality_check\":" + realityCheck
                + ",\"ip_status\":" + ipStatus + "}}";
    }

    /** The geo licence server also answers, with an empty licence: the game waits behind its check. */
    @Override
    void answers(String... keyAndBody) {
        // The dispatcher keeps insertion order and returns the first key found, so a test's own
        // keys are tried before the licence key.
        super.answers(Stream.concat(Arrays.stream(keyAndBody),
                Stream.of("geoLicense", GeoCheckTest.EMPTY_LICENCE)).toArray(String[]::new));
    }

    /** Logs in, opens a real game and runs the tax check its alarm starts. */
    private void poll(String... answers) throws Exception {
        answers(answers);
        logIn();
        open("play/real/roulette");
        runTaxCheck();
    }

    private void runTaxCheck() {
        // The service's alarm must already be scheduled; if it is not, `alarm()` returns null and
        // this line throws NullPointerException.
        Intent intent = shadowOf(alarm(SERVICE).operation).getSavedIntent();
        // Handles the intent directly on the test thread, so the check's requests are sent before
        // this returns.
        Robolectric.buildIntentService(TaxEventsSchedulerService.class, intent).create().handleIntent();
    }

    private RecordedRequest request(String method, String path) throws InterruptedException {
        // Requests that don't match are consumed and lost, so a second call only sees later
        // requests; after ten seconds without one, the loop ends with null.
        for (RecordedRequest request; (request = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (request.getMethod().equals(method) && request.getPath().startsWith(path)) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void lockedTaxEventStopsPollingAndItsButtonOpensThePage() throws Exception {
        // A locked event with zero delay: the service must show it and not reschedule itself.
        poll("/common/endpoint/", status(
                "{\"locked\":true,\"message\":\"Your win is locked\",\"button\":\"Verify\",\"url\":\"/account/verify/\",\"delay\":0}",
                "{}", "{\"action\":0,\"changed\":false}"));

        DialogFragment tax = shown(TaxFragment.FRAGMENT_TAG);
        assertEquals("Your win is locked", text(tax, R.id.tax_event_message));
        assertEquals("Verify", text(tax, R.id.tax_event_button));
        assertNull(alarm(SERVICE));
        RecordedRequest request = request("POST", "/common/endpoint/");
        // The poll asks for all three statuses at once, each with an empty object.
        assertEquals("{\"session_request\":{\"tax_event_status\":{},\"ip_status\":{},\"reality_check\":{}}}",
                request.getBody().readUtf8());

        click(tax, R.id.tax_event_button);
        // The button's relative URL is loaded on the site's host.
        assertEquals("https://pa.casinoweb.example/account/verify/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void unlockedTaxEventToNotifyIsShownAndReportedBack() throws Exception {
        // The last key matches the report's JSON body rather than a path, since the report is the
        // only request whose body carries the session that way.
        poll("/common/endpoint/", status("{\"locked\":false}", "{}", "{\"action\":0,\"changed\":false}"),
                "/api/tax-events/mobile/lock-win?session=sid1", "{\"status\":0,\"data\":{\"notify\":true,\"delay\":0,\"message\":\"Big win\"}}",
                "\"session\":\"sid1\"", "{\"status\":0,\"data\":{\"updated\":true}}");

        DialogFragment tax = shown(TaxFragment.FRAGMENT_TAG);
        assertEquals("Big win", text(tax, R.id.tax_event_message));
        // The button text comes from the app, since this answer gives none.
        assertEquals("Ok", text(tax, R.id.tax_event_button));
        // An unlocked event leaves polling running.
        assertNotNull(alarm(SERVICE));

        click(tax, R.id.tax_event_button);
        assertEquals("{\"session\":\"sid1\"}", request("POST", "/api/tax-events/mobile/lock-win").getBody().readUtf8());
    }

    @Test
    public void ipChangeWithTerminateLogsOutAndTellsTheUser() throws Exception {
        // Action 1 with `changed` set ends the session: the logout page loads and polling stops.
        poll("/common/endpoint/", status("{\"locked\":false}", "{}",
                "{\"action\":1,\"changed\":true,\"message\":\"Your IP address changed\"}"));

        DialogFragment ip = shown(TaxIpActionFragment.FRAGMENT_TAG);
        assertEquals("Your IP address changed", text(ip, R.id.tax_ip_action_message));
        assertEquals("https://pa.casinoweb.example/logout/", shadowOf(webView).getLastLoadedUrl());
        assertNull(alarm(SERVICE));

        click(ip, R.id.tax_ip_action_button);
        // The button only dismisses the fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TaxIpActionFragment.FRAGMENT_TAG));
    }

    @Test
    public void ipChangeWithGeoActionTriggersOneGeoCheckPerDelay() throws Exception {
        // Action 3 asks for a new geo check instead of a logout.
        poll("/common/endpoint/", status("{\"locked\":false}", "{}", "{\"action\":3,\"changed\":true}"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reGeoBroadcasts() == 1;
            }
        });

        // A second check gets the same answer right away, still within the delay.
        runTaxCheck();
        // the first check's request, then the second's
        assertNotNull(request("POST", "/common/endpoint/"));
        assertNotNull(request("POST", "/common/endpoint/"));
        // Gives the second check time to broadcast, if it were going to, before the count is read.
        Thread.sleep(500);
        assertEquals(1, reGeoBroadcasts());
        assertNotNull(alarm(SERVICE));
    }

    private long reGeoBroadcasts() {
        long count = 0;
        // Counts every broadcast the app sent with the re-geo action, across both checks.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            count += GeoCheckScheduler.RE_GEO_CHECK_TRIGGER_ACTION.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void realityCheckDueIsAcknowledgedAndShown() throws Exception {
        // A `next_check` already in the past makes the reality check due; the acknowledgement's
        // answer supplies the figures shown, and lock-win answers with `notify` false so that no
        // tax dialog competes.
        poll("/common/endpoint/", status("{\"locked\":false}", "{\"next_check\":\"2020-01-01T00:00:00\"}",
                        "{\"action\":0,\"changed\":false}"),
                "/api/v2/account/reality-check/ack/",
                "{\"session_duration\":\"00:45\",\"losses\":\"5\",\"winnings\":\"10\",\"currency\":\"USD\"}",
                "/api/tax-events/mobile/lock-win", "{\"status\":0,\"data\":{\"notify\":false}}");

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reality check is a plain AlertDialog rather than a tagged fragment, so it is
                // found through ShadowDialog.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The currency follows both amounts, which come from the acknowledgement's answer.
        assertEquals("Session duration: 00:45\nWinnings: 10 USD\nLosses: 5 USD",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // `button1` is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNotNull(request("POST", "/api/v2/account/reality-check/ack/"));
    }

    @Test
    public void logoutCancelsSessionTimersAndTaxPolling() throws Exception {
        // Even with no keys of its own, the override still answers the geo licence request.
        answers();
        logIn();
        open("play/real/roulette");
        // The free game adds the session reminder's alarms while the tax alarm from the real game
        // stays.
        open("play/free/slot-1");
        assertNotNull(alarm(SERVICE));
        assertNotNull(alarm(SessionDurationSchedulerTest.SHOW));

        logOut();
        idle();
        assertNull(alarm(SERVICE));
        assertNull(alarm(SessionDurationSchedulerTest.SHOW));
        assertNull(alarm(SessionDurationSchedulerTest.UPDATE));
    }
}
