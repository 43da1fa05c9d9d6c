/*
 * Tests the reminder dialog that MainActivity shows during a free game. A mock server answers by
 * request content, and the test fires the app's alarms itself by their intent action. `reminder()`
 * is the path every test but the last shares: it opens a free game, fires the update alarm, and
 * checks that the show alarm lies about thirty minutes ahead. It then fires that alarm and waits
 * for the PopUpDialog. The tests differ only in the server's answer and in whether `logIn()` runs
 * first, and the base class resets MainActivity's static session fields before each one.
 */
package com.jalvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.jalvatro.widgets.PopUpDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 4, session time: the reminder MainActivity shows in a game, with the session time from the
 * selected environment's site.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDurationSchedulerTest extends SessionTestBase {

    /**
     * Intent actions of the scheduler's two alarms; `alarm()` and `fire()` match them against each
     * scheduled intent's action, and TaxEventsSchedulerServiceTest reuses them to check that
     * logout cancels both.
     */
    static final String UPDATE = "com.jalvatro.SessionDurationScheduler.ACTION_UPDATE_SESSION_DURATION";
    static final String SHOW = "com.jalvatro.SessionDurationScheduler.ACTION_SHOW_DIALOG";

    /** In a game the session time is fetched; the reminder shows when its alarm, 30 minutes on, fires. */
    private DialogFragment reminder() throws Exception {
        open("play/free/slot-1");
        fire(UPDATE);
        // `triggerAtTime` is absolute, so subtracting now gives the delay; the check below allows
        // a minute either way, so anything from 1,740,000 to 1,860,000 ms passes.
        long untilShow = alarm(SHOW).triggerAtTime - System.currentTimeMillis();
        assertTrue(Math.abs(untilShow - TimeUnit.MINUTES.toMillis(30)) < 60000);
        fire(SHOW);
        // The session time is fetched on another thread, so `shown()` polls for up to ten seconds
        // before the dialog exists.
        return shown(PopUpDialog.getTagValue());
    }

    @Test
    public void reminderShowsServerDateAndTimeSpentAfterThirtyMinutes() throws Exception {
        // 12:00 EST is 17:00 UTC: ten minutes after the session started
        answers("getSessionTime",
                "{\"clientTime\":\"2026-01-15T12:00:00\",\"sessionTime\":\"2026-01-15T16:50:00\",\"responseCode\":0}");
        // Logging in before the game opens is what gives the request the sid that is checked
        // below.
        logIn();
        DialogFragment popUp = reminder();

        assertEquals("request=getSessionTime&sid=sid1", server.takeRequest().getBody().readUtf8());
        assertEquals("Current date: 01/15/2026 12:00 EST", text(popUp, R.id.dialog_current_date));
        // The seconds digit is left open because real time passes between the server's answer and
        // the reading.
        assertTrue(text(popUp, R.id.dialog_time_spend).matches("Time spent: 00:10:0\\d"));

        // its button closes it and schedules the next one
        click(popUp, R.id.dialog_button);
        assertNull(dialog(PopUpDialog.getTagValue()));
        assertNotNull(alarm(SHOW));
    }

    @Test
    public void reminderWithoutLoginShowsNoDataAndNotLoggedIn() throws Exception {
        // Without a login, the empty answer is what the dialog must present as not logged in.
        answers("getSessionTime", "{}");
        DialogFragment popUp = reminder();

        assertEquals("Current date: no data", text(popUp, R.id.dialog_current_date));
        assertEquals("Time spent: you are not currently logged in", text(popUp, R.id.dialog_time_spend));
    }

    @Test
    public void unansweredSessionTimeShowsNoDataWhileStillChecking() throws Exception {
        // With no keys, every request gets a 404, so no session time ever arrives and the dialog
        // stays in its checking state.
        answers();
        logIn();
        DialogFragment popUp = reminder();

        assertEquals("Current date: no data", text(popUp, R.id.dialog_current_date));
        assertEquals("Time spent: checking…", text(popUp, R.id.dialog_time_spend));
    }

    @Test
    public void sessionTimerWorkerRefetchesTheSessionTimeInAGame() throws Exception {
        answers("getSessionTime", "{\"responseCode\":0}");
        logIn();
        open("play/free/slot-1");

        // the work MainActivity started runs
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drains the queued work and runs each task on this thread until `poll()` returns
                // null; it repeats on every retry, since tasks may be queued later.
                for (Runnable task; (task = work.poll()) != null; ) {
                    task.run();
                }
                // The condition holds as soon as any request reached the mock server.
                return server.getRequestCount() > 0;
            }
        });
        assertEquals("request=getSessionTime&sid=sid1", server.takeRequest().getBody().readUtf8());
    }
}
