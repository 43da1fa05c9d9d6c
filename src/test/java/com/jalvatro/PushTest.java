/*
 * Feeds Firebase data messages straight into CasinoFireBaseMessagingService while MainActivity is
 * open, and checks the one notification each message produces. It checks the title, the text and
 * where a tap leads: a browser, a broadcast that reloads the WebView, or MainActivity with a URL.
 * The last test sends a new token and checks that it reaches the SDK's device registration on a
 * second MockWebServer.
 */
package com.jalvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.zalnovex.CasinoFireBaseMessagingService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Pushes reaching the app's Firebase service while the lobby is open.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    private Notification push(String... keyValues) {
        // Cancels earlier notifications so the size check below sees only this push's
        // notification.
        app.getSystemService(NotificationManager.class).cancelAll();
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@gcm.googleapis.com");
        // Every message carries the same "p" entry. Further entries come from keyValues as key,
        // value pairs, so keyValues must have an even length.
        message.addData("p", "phash-123456");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        // A fresh service instance for each push, created through Robolectric so its onCreate
        // runs.
        Robolectric.buildService(CasinoFireBaseMessagingService.class).create().get()
                .onMessageReceived(message.build());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void externalUrlOpensTheBrowser() {
        // external "yes" with a url makes the tap an ACTION_VIEW intent on that url, outside the
        // app.
        Notification notification = push("url", "https://news.casino.example/", "external", "yes",
                "payload", "Read the news", "push_title", "News");
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        assertEquals("Read the news", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://news.casino.example/", tap.getDataString());
    }

    @Test
    public void reloadMessageReloadsTheLobby() throws Exception {
        // alwaysDisplay with a lobby url makes the tap a broadcast; sending it and running the
        // looper loads that url in the open lobby.
        Notification notification = push("url", LOBBY + "promotions/", "alwaysDisplay", "true", "payload", "New offers");
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());
        notification.contentIntent.send();
        idle();
        assertEquals(LOBBY + "promotions/", loaded());
    }

    @Test
    public void plainMessageOpensTheApp() {
        Notification notification = push("payload", "Welcome back");
        // Without push_title the title falls back to app_name, and without a url the tap opens
        // MainActivity.
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void eachContentPushOpensItsOwnUrlAndOneWithoutOpensTheLobby() {
        Intent slots = shadowOf(push("url", LOBBY + "slots/", "payload", "Spin").contentIntent).getSavedIntent();
        Intent poker = shadowOf(push("url", LOBBY + "poker/", "payload", "Play").contentIntent).getSavedIntent();
        // a second later, another push for slots keeps its own data
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("Spin again", shadowOf(push("url", LOBBY + "slots/", "payload", "Spin again").contentIntent)
                .getSavedIntent().getStringExtra("payload"));
        Intent plain = shadowOf(push("payload", "Welcome back").contentIntent).getSavedIntent();
        // newIntent delivers to the running activity, which loads the push url with nativeApp=true
        // appended.
        controller.newIntent(slots);
        idle();
        assertEquals(LOBBY + "slots/?nativeApp=true", loaded());
        controller.newIntent(poker);
        idle();
        assertEquals(LOBBY + "poker/?nativeApp=true", loaded());
        // The plain push's intent starts a new MainActivity that loads the main page; it is
        // destroyed here because stopApp only tears down the base class's activity.
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, plain).setup();
        assertEquals(MAIN_PAGE, shadowOf((WebView) opened.get().findViewById(R.id.web_view)).getLastLoadedUrl());
        opened.pause().stop().destroy();
    }

    @Test
    public void newTokenIsRegisteredWithTheSdk() throws Exception {
        MockWebServer sdk = new MockWebServer();
        sdk.enqueue(new MockResponse().setBody("{}"));
        sdk.start();
        // Points the SDK address at this server; the finally block restores it even when an
        // assertion fails.
        TestCasinoApplication.sdkServer = sdk.url("/").toString();
        try {
            Robolectric.buildService(CasinoFireBaseMessagingService.class).create().get().onNewToken("token-42");
            // takeRequest returns null after five seconds with no request, which assertNotNull
            // then reports.
            RecordedRequest request = sdk.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("/device/register", request.getPath());
            assertTrue(request.getBody().readUtf8().contains("token-42"));
        } finally {
            TestCasinoApplication.sdkServer = "http://localhost:9/";
            sdk.shutdown();
        }
    }
}
