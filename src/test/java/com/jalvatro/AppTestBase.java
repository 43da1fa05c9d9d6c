/*
 * Shared setup for Robolectric tests of the app. Before each test it resets singletons kept in
 * static fields, makes WorkManager queue its tasks in a list the test drains, and makes AsyncTask
 * run inline. It then starts a MockWebServer, stores an environment whose web and geo servers
 * point at it, builds MainActivity, and keeps its WebView and GameWebViewClient. Helpers run the
 * main looper, read the last loaded URL, find dialogs by tag, log in and out through cookies, and
 * queue server answers. stopApp tears all of this down and clears WorkManager again.
 */
package com.jalvatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.jalvatro.analytics.AnalyticsTrackerGN;
import com.jalvatro.model.environment.Environment;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import repository.EnvironmentRepository;

/**
 * Starts the app as a device would: CasinoApplication, then MainActivity, on an environment whose
 * servers are a local MockWebServer. Background tasks run at once; the main looper runs on idle().
 */
abstract class AppTestBase {
    static final String LOBBY = "https://lobby.gamers.example/";
    static final String MAIN_PAGE = LOBBY + "?nativeApp=true";

    /**
     * The workers' executor: what WorkManager starts waits here until a test runs it.
     */
    final LinkedBlockingQueue<Runnable> work = new LinkedBlockingQueue<>();
    Application app;
    MockWebServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;
    GameWebViewClient client;

    @Before
    public void startApp() throws Exception {
        // Nulls each cached singleton so every test starts with a fresh instance instead of one
        // left from an earlier test.
        for (Class<?> c : new Class<?>[]{GeoCheckScheduler.class, SessionDurationScheduler.class, AnalyticsTrackerGN.class}) {
            clearStatic(c, "instance");
        }
        clearStatic(VelveTecTask.class, "velveTecTask");
        clearStatic(VelveTecTask.class, "velveTecClient");
        clearStatic(EventBus.class, "defaultInstance");
        app = RuntimeEnvironment.getApplication();
        // WorkManager.initialize refuses to run when an instance already exists, so both static
        // instances are cleared first.
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        // The executor adds each task to work instead of running it, so a test decides when worker
        // code runs.
        WorkManager.initialize(app, new Configuration.Builder()
                .setExecutor(work::add).build());
        // AsyncTask bodies run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new MockWebServer();
        server.start();
        Environment environment = new Environment();
        environment.setName("Local");
        environment.setHomeSiteDomain(LOBBY);
        environment.setWebSiteDomain(server.url("/").toString());
        environment.setBaseGeoAPI(server.url("/").toString());
        environment.setIpBase(server.url("/").toString());
        // Saves the environment as selected before MainActivity is built, so the activity reads
        // these server addresses when it starts.
        new EnvironmentRepository(app).selectEnvironment(environment);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
        client = (GameWebViewClient) shadowOf(webView).getWebViewClient();
        // Drains what MainActivity posted during start-up, then drops the activities it started,
        // so a test sees only the activities its own steps start.
        idle();
        shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void stopApp() throws Exception {
        idle();
        controller.pause().stop().destroy();
        server.shutdown();
        // later tests start WorkManager the app's own way
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
    }

    /**
     * setAccessible lets reflection write private static fields. getDeclaredField throws
     * NoSuchFieldException if the class has no field with that name.
     */
    static void clearStatic(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Runs the looper first, so a dialog whose commit is still pending is found; returns null when
     * no fragment has that tag.
     */
    Fragment dialog(String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The site sets its session cookies and the user opens a lobby page: the client sees a login.
     */
    void logIn() {
        // Order matters: the cookies are set before the lobby URL goes through
        // shouldOverrideUrlLoading, which is where the client reads the session.
        CookieManager.getInstance().setCookie(LOBBY, "LG_AP_SID=sid1");
        CookieManager.getInstance().setCookie(LOBBY, "LG_CU_AID=user1");
        client.shouldOverrideUrlLoading(webView, LOBBY + "account/");
    }

    void logOut() {
        // Removes every cookie, the session ones included, and leaves only a csrftoken, so the
        // next lobby URL carries no session.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().setCookie(LOBBY, "csrftoken=t1");
        client.shouldOverrideUrlLoading(webView, LOBBY + "account/");
    }

    /**
     * MockWebServer answers in the order answers were queued, so they must be queued in the order
     * the app will send its requests.
     */
    void answer(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }
}
