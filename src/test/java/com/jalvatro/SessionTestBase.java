package com.jalvatro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The lobby of AppTestBase with the server answering by path and body, and the app's alarms.
 */
abstract class SessionTestBase extends AppTestBase {

    /** As in a new process, the lobby holds no session time yet. */
    @Before
    public void noSessionTimeYet() {
        // These statics outlive a test in the same JVM, so one test's session time would leak into
        // the next.
        MainActivity.mClientTime = 0;
        MainActivity.mLocalTime = 0;
        MainActivity.isAlreadyLoadData = false;
    }

    /** Each request whose path and body contain a key gets its value; any other gets a 404. */
    void answers(String... keyAndBody) {
        // Insertion order decides which key wins when a request matches several. The first added
        // key is the one returned.
        final Map<String, String> answers = new LinkedHashMap<>();
        // Keys and bodies alternate. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyAndBody.length; i += 2) {
            answers.put(keyAndBody[i], keyAndBody[i + 1]);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // clone() reads a copy, so the body is still there for tests that read it after
                // takeRequest. A key may match the path, the body, or both.
                String key = request.getPath() + " " + request.getBody().clone().readUtf8();
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (key.contains(answer.getKey())) {
                        return new MockResponse().setBody(answer.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** A lobby link, as the WebView hands it to the app's client. */
    void open(String path) {
        // Calls the client directly as the WebView would. Its return value is ignored.
        client.shouldOverrideUrlLoading(webView, LOBBY + path);
        idle();
    }

    /** The alarm whose intent has the action or the component class, or null. */
    ShadowAlarmManager.ScheduledAlarm alarm(String actionOrClass) {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms without a PendingIntent cannot match.
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            // Matching by component class lets a service alarm, whose intent may carry no action,
            // be found by its class name.
            if (intent != null && (actionOrClass.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Sends the alarm's PendingIntent as AlarmManager would when it comes due, without moving the
     * clock. Fails if no such alarm is scheduled.
     */
    void fire(String action) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(action);
        assertNotNull("no alarm for " + action, alarm);
        alarm.operation.send();
        idle();
    }

    /** The dialog once it shows: requests answer on their own threads. */
    DialogFragment shown(final String tag) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) dialog(tag);
                // The view must exist too, since text() and click() look views up in it.
                return dialog != null && dialog.getView() != null;
            }
        });
        return (DialogFragment) dialog(tag);
    }

    static String text(Fragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    static void click(Fragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Polls every 20 ms for up to ten seconds, idling the main looper between checks so posted UI
     * work runs.
     */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail() throws an AssertionError, which is an Error, so the catch below lets
                    // it through unchanged.
                    fail("condition not met in time");
                }
                Thread.sleep(20);
                idle();
            }
        } catch (Exception e) {
            // Wraps exceptions from the condition, and an interrupted sleep, as test failures.
            throw new AssertionError(e);
        }
    }
}
