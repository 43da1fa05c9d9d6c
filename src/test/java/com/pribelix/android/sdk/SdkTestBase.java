package com.pribelix.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK as an app does, with its server on this machine: config says geo is off, a tag
 * read answers "gold", everything else 200 unless a test sets {@link #status}.
 */
public abstract class SdkTestBase {

    protected MockWebServer server;
    protected Application app;
    /**
     * Volatile because the dispatcher reads it on the server's thread while the test thread sets
     * it. Only the last fallback answer uses it, so config and tag reads still answer 200.
     */
    protected volatile int status = 200;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith("/config")) {
                    return new MockResponse().setBody("{\"geo\": {\"enabled\": false}}");
                }
                if ("GET".equals(request.getMethod()) && path.contains("/tags/")) {
                    return new MockResponse().setBody("{\"value\": \"gold\"}");
                }
                return new MockResponse().setResponseCode(status).setBody("{}");
            }
        });
        server.start();
        // Points the SDK at this server, so every SDK request reaches the dispatcher above.
        PribeLixImpl.setPribeLixUrls(() -> server.url("/").toString());
        // WorkManager keeps one instance per process. Clearing it lets initialize run again in
        // each test instead of throwing because it is already initialized.
        WorkManagerImpl.setDelegate(null);
        // Runnable::run makes WorkManager's own tasks run on the calling thread, one after
        // another.
        WorkManager.initialize(app, new Configuration.Builder()
                .setExecutor(Runnable::run).build());
        // Drops the SDK left over from an earlier test, so PribeLix.init builds a new one.
        PribeLix.instance = null;
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    protected Options options() {
        Options options = new Options();
        options.appKey = "app-key_1";
        options.notificationActivity = Activity.class;
        options.notificationSmallIcon = android.R.drawable.ic_dialog_info;
        return options;
    }

    protected PribeLix init() throws InterruptedException {
        PribeLix sdk = PribeLix.init(app, options());
        // Returns only after the SDK has asked for its config.
        take("/config");
        return sdk;
    }

    /**
     * The next request whose path contains the given part; earlier ones are skipped. The main
     * looper runs meanwhile and its clock moves, as WorkManager starts workers there and players
     * wait on that clock.
     */
    protected RecordedRequest take(String pathPart) throws InterruptedException {
        // At most 300 rounds of 100 ms looper time plus up to 100 ms of waiting: about 30 s on
        // each clock.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Returns null after 100 ms without a request, so the loop goes on.
            RecordedRequest request = server.takeRequest(100, TimeUnit.MILLISECONDS);
            if (request != null && request.getPath().contains(pathPart)) {
                return request;
            }
        }
        throw new AssertionError("no request to " + pathPart);
    }
}
