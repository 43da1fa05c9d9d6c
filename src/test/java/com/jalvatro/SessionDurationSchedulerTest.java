package com.jalvatro;

import static com.jalvatro.LobbyTestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalvatro.widgets.PopUpDialog;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Issue 4, session time: the reminder MainActivity shows in a game, from the session time the
 * site's server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDurationSchedulerTest {

    private static final String UPDATE = "com.jalvatro.SessionDurationScheduler.ACTION_UPDATE_SESSION_DURATION";
    private static final String SHOW = "com.jalvatro.SessionDurationScheduler.ACTION_SHOW_DIALOG";

    private LobbyTestHelper lobby;

    @After
    public void tearDown() throws Exception {
        lobby.close();
    }

    /** In a game, the session time is fetched, then the reminder is shown once its alarm fires. */
    private PopUpDialog reminder(String sessionKey, String sessionTimeAnswer) throws Exception {
        lobby = new LobbyTestHelper(sessionTimeAnswer == null ? Collections.<String, String>emptyMap()
                : Collections.singletonMap("getSessionTime", sessionTimeAnswer));
        if (sessionKey != null) {
            lobby.logIn(sessionKey);
        }
        lobby.open("play/free/slot-1");
        lobby.fire(UPDATE);
        LobbyTestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionDurationScheduler.getInstance().getResponseCode() != Integer.MAX_VALUE - 1;
            }
        });
        ShadowAlarmManager.ScheduledAlarm show = lobby.alarm(SHOW);
        assertTrue(Math.abs(show.triggerAtTime - System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30)) < 60000);
        lobby.fire(SHOW);
        return lobby.dialog(PopUpDialog.getTagValue());
    }

    @Test
    public void reminderShowsServerDateAndTimeSpentAfterThirtyMinutes() throws Exception {
        // 12:00 EST is 17:00 UTC: ten minutes after the session started
        PopUpDialog popUp = reminder("sid-1",
                "{\"clientTime\":\"2026-01-15T12:00:00\",\"sessionTime\":\"2026-01-15T16:50:00\",\"responseCode\":0}");

        assertEquals("request=getSessionTime&sid=sid-1", lobby.server.takeRequest().getBody().readUtf8());
        assertEquals("Current date: 01/15/2026 12:00 EST", text(popUp, R.id.dialog_current_date));
        assertTrue(text(popUp, R.id.dialog_time_spend).matches("Time spent: 00:10:0\\d"));

        // its button closes it and schedules the next reminder
        LobbyTestHelper.click(popUp, R.id.dialog_button);
        assertNull(lobby.activity.getSupportFragmentManager().findFragmentByTag(PopUpDialog.getTagValue()));
        assertTrue(lobby.alarm(SHOW) != null);
    }

    @Test
    public void reminderWithoutLoginShowsNoDataAndNotLoggedIn() throws Exception {
        PopUpDialog popUp = reminder(null, "{}");

        assertEquals("Current date: no data", text(popUp, R.id.dialog_current_date));
        assertEquals("Time spent: you are not currently logged in", text(popUp, R.id.dialog_time_spend));
    }

    @Test
    public void unansweredSessionTimeShowsNoDataWhileStillChecking() throws Exception {
        PopUpDialog popUp = reminder("sid-1", null);

        assertEquals("Current date: no data", text(popUp, R.id.dialog_current_date));
        assertEquals("Time spent: checking…", text(popUp, R.id.dialog_time_spend));
    }

    @Test
    public void sessionTimerWorkerRefetchesTheSessionTimeInAGame() throws Exception {
        lobby = new LobbyTestHelper(Collections.singletonMap("getSessionTime", "{\"responseCode\":0}"));
        lobby.logIn("sid-2");
        lobby.open("play/free/slot-1");

        WorkManager.getInstance(lobby.activity).enqueue(OneTimeWorkRequest.from(SessionTimerWorker.class));
        LobbyTestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lobby.server.getRequestCount() > 0;
            }
        });
        assertEquals("request=getSessionTime&sid=sid-2", lobby.server.takeRequest().getBody().readUtf8());
    }
}
