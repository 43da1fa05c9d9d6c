package com.jalvatro;

import static com.jalvatro.LobbyTestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvatro.services.TaxEventsSchedulerService;
import com.jalvatro.widgets.PopUpDialog;
import com.jalvatro.widgets.TaxFragment;
import com.jalvatro.widgets.TaxIpActionFragment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 4, tax events, IP switching and reality check: polled by TaxEventsSchedulerService once a
 * logged-in user opens a real game, and shown over MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxEventsSchedulerServiceTest {

    private static final String SERVICE = TaxEventsSchedulerService.class.getName();
    private static final String RE_GEO = "com.ongame.androidwrapper.penncasino.RE_GEO_CHECK_TRIGGER_ACTION";

    private LobbyTestHelper lobby;

    @After
    public void tearDown() throws Exception {
        lobby.close();
    }

    private static String status(String taxEventStatus, String realityCheck, String ipStatus) {
        return "{\"status\":0,\"data\":{\"tax_event_status\":" + taxEventStatus + ",\"reality_check\":" + realityCheck
                + ",\"ip_status\":" + ipStatus + "}}";
    }

    /** Logs in, opens a real game and runs the tax check its alarm starts. */
    private void poll(Map<String, String> answers) throws Exception {
        lobby = new LobbyTestHelper(answers);
        lobby.logIn("sid-1");
        lobby.open("play/real/roulette");
        runTaxCheck();
    }

    private void runTaxCheck() {
        Intent intent = shadowOf(lobby.alarm(SERVICE).operation).getSavedIntent();
        Robolectric.buildIntentService(TaxEventsSchedulerService.class, intent).create().handleIntent();
    }

    private RecordedRequest request(String method, String path) throws InterruptedException {
        for (RecordedRequest request; (request = lobby.server.takeRequest()) != null; ) {
            if (request.getMethod().equals(method) && request.getPath().startsWith(path)) {
                return request;
            }
        }
        return null;
    }

    private static Map<String, String> answers(String... pathAndBody) {
        Map<String, String> answers = new LinkedHashMap<>();
        for (int i = 0; i < pathAndBody.length; i += 2) {
            answers.put(pathAndBody[i], pathAndBody[i + 1]);
        }
        return answers;
    }

    @Test
    public void lockedTaxEventStopsPollingAndItsButtonOpensThePage() throws Exception {
        poll(answers("/common/endpoint/", status(
                "{\"locked\":true,\"message\":\"Your win is locked\",\"button\":\"Verify\",\"url\":\"/account/verify/\",\"delay\":0}",
                "{}", "{\"action\":0,\"changed\":false}")));

        TaxFragment tax = lobby.dialog(TaxFragment.FRAGMENT_TAG);
        assertEquals("Your win is locked", text(tax, R.id.tax_event_message));
        assertEquals("Verify", text(tax, R.id.tax_event_button));
        assertNull(lobby.alarm(SERVICE));
        RecordedRequest request = request("POST", "/common/endpoint/");
        assertEquals("{\"session_request\":{\"tax_event_status\":{},\"ip_status\":{},\"reality_check\":{}}}",
                request.getBody().readUtf8());

        LobbyTestHelper.click(tax, R.id.tax_event_button);
        assertEquals("https://pa.casinoweb.example/account/verify/", shadowOf(lobby.webView).getLastLoadedUrl());
    }

    @Test
    public void unlockedTaxEventToNotifyIsShownAndReportedBack() throws Exception {
        poll(answers("/common/endpoint/", status("{\"locked\":false}", "{}", "{\"action\":0,\"changed\":false}"),
                "/api/tax-events/mobile/lock-win?session=sid-1", "{\"status\":0,\"data\":{\"notify\":true,\"delay\":0,\"message\":\"Big win\"}}",
                "\"session\":\"sid-1\"", "{\"status\":0,\"data\":{\"updated\":true}}"));

        TaxFragment tax = lobby.dialog(TaxFragment.FRAGMENT_TAG);
        assertEquals("Big win", text(tax, R.id.tax_event_message));
        assertEquals("Ok", text(tax, R.id.tax_event_button));
        assertNotNull(lobby.alarm(SERVICE));

        LobbyTestHelper.click(tax, R.id.tax_event_button);
        assertEquals("{\"session\":\"sid-1\"}", request("POST", "/api/tax-events/mobile/lock-win").getBody().readUtf8());
    }

    @Test
    public void ipChangeWithTerminateLogsOutAndTellsTheUser() throws Exception {
        poll(answers("/common/endpoint/", status("{\"locked\":false}", "{}",
                "{\"action\":1,\"changed\":true,\"message\":\"Your IP address changed\"}")));

        TaxIpActionFragment ip = lobby.dialog(TaxIpActionFragment.FRAGMENT_TAG);
        assertEquals("Your IP address changed", text(ip, R.id.tax_ip_action_message));
        assertEquals("https://pa.casinoweb.example/logout/", shadowOf(lobby.webView).getLastLoadedUrl());
        assertNull(lobby.alarm(SERVICE));

        LobbyTestHelper.click(ip, R.id.tax_ip_action_button);
        assertNull(lobby.activity.getSupportFragmentManager().findFragmentByTag(TaxIpActionFragment.FRAGMENT_TAG));
    }

    @Test
    public void ipChangeWithGeoActionTriggersOneGeoCheckPerDelay() throws Exception {
        poll(answers("/common/endpoint/", status("{\"locked\":false}", "{}", "{\"action\":3,\"changed\":true}")));
        LobbyTestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reGeoBroadcasts() == 1;
            }
        });

        runTaxCheck();
        LobbyTestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lobby.server.getRequestCount() == 2;
            }
        });
        Thread.sleep(500);
        assertEquals(1, reGeoBroadcasts());
        assertNotNull(lobby.alarm(SERVICE));
    }

    private long reGeoBroadcasts() {
        long count = 0;
        for (Intent intent : shadowOf(lobby.activity.getApplication()).getBroadcastIntents()) {
            count += RE_GEO.equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void realityCheckDueIsAcknowledgedAndShown() throws Exception {
        poll(answers("/common/endpoint/", status("{\"locked\":false}", "{\"next_check\":\"2020-01-01T00:00:00\"}",
                        "{\"action\":0,\"changed\":false}"),
                "/api/v2/account/reality-check/ack/", "{\"losses\":\"5\",\"winnings\":\"10\",\"currency\":\"USD\"}",
                "/api/tax-events/mobile/lock-win", "{\"status\":0,\"data\":{\"notify\":false}}"));

        assertNotNull(lobby.dialog(PopUpDialog.getTagValue()));
        assertNotNull(request("POST", "/api/v2/account/reality-check/ack/"));
    }

    @Test
    public void logoutCancelsSessionTimersAndTaxPolling() throws Exception {
        lobby = new LobbyTestHelper(answers());
        lobby.logIn("sid-1");
        lobby.open("play/real/roulette");
        lobby.open("play/free/slot-1");
        assertNotNull(lobby.alarm(SERVICE));
        assertNotNull(lobby.alarm("com.jalvatro.SessionDurationScheduler.ACTION_SHOW_DIALOG"));

        lobby.logOut();
        assertNull(lobby.alarm(SERVICE));
        assertNull(lobby.alarm("com.jalvatro.SessionDurationScheduler.ACTION_SHOW_DIALOG"));
        assertNull(lobby.alarm("com.jalvatro.SessionDurationScheduler.ACTION_UPDATE_SESSION_DURATION"));
    }
}
