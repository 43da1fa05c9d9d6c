package com.jalvatro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalvatro.model.environment.Environment;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import repository.EnvironmentRepository;

/**
 * MainActivity on the lobby, with the selected environment's site and API on a local server that
 * answers each request whose path and body contain a key of the given map.
 */
class LobbyTestHelper {

    static final String LOBBY = "https://lobby.gamers.example/";

    final MockWebServer server = new MockWebServer();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;

    LobbyTestHelper(final Map<String, String> answers) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String key = request.getPath() + " " + request.getBody().clone().readUtf8();
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (key.contains(answer.getKey())) {
                        return new MockResponse().setBody(answer.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Environment environment = new Environment();
        environment.setName("Local");
        environment.setWebSiteDomain(server.url("/").toString());
        environment.setIpBase(server.url("/").toString());
        environment.setHomeSiteDomain(LOBBY);
        new EnvironmentRepository(context).selectEnvironment(environment);
        Constants.GEO_SERVER_URL = server.url("/native/?nativeApp=true").toString();

        // singletons and statics outlive a test: start each one logged out and out of game
        EventBus.getDefault().removeAllStickyEvents();
        MainActivity.mClientTime = 0;
        MainActivity.mLocalTime = 0;
        MainActivity.isAlreadyLoadData = false;
        if (Utils.isSchedulersAlready()) {
            SessionDurationScheduler.getInstance().setSessionKey(null);
            SessionDurationScheduler.getInstance().setmIsInGame(false);
        }
        CookieManager.getInstance().removeAllCookies(null);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
        idle();
    }

    /** The site sets the session cookie, as it does on login, and the lobby page is opened. */
    void logIn(String sessionKey) {
        CookieManager.getInstance().setCookie(LOBBY, "LG_AP_SID=" + sessionKey);
        open("");
    }

    void logOut() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().setCookie(LOBBY, "csrftoken=t");
        open("");
    }

    /** A link in the lobby, as the WebView hands it to the app's client. */
    void open(String path) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LOBBY + path);
        idle();
    }

    ShadowAlarmManager.ScheduledAlarm alarm(String actionOrClass) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && (actionOrClass.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return alarm;
            }
        }
        return null;
    }

    void fire(String actionOrClass) throws PendingIntent.CanceledException {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(actionOrClass);
        assertNotNull("no alarm for " + actionOrClass, alarm);
        alarm.operation.send();
        idle();
    }

    <T extends DialogFragment> T dialog(final String tag) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                return dialog != null && dialog.getView() != null;
            }
        });
        @SuppressWarnings("unchecked")
        T dialog = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog;
    }

    static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    static void click(DialogFragment dialog, int id) {
        View view = dialog.getView().findViewById(id);
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: requests and AsyncTasks run on their own threads. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void close() throws IOException {
        controller.pause().stop().destroy();
        server.shutdown();
    }
}
