/*
 * Drives displayInterstitial for the app-open placement: the server answers the interstitials
 * request with a test-chosen message, and the SDK preloads its HTML in a WebView. Once the test
 * reports full progress through the captured WebChromeClient, the lobby activity starts
 * OLInterstitialActivity, whose intent the tests capture and use to build that activity
 * themselves. They check the loaded HTML, the close button after the page ends, the close event,
 * recreation, a timed-out preload that is retried, and a message that cannot be closed. The
 * shadow's captured client lives in a static field shared by all tests, so preload resets it after
 * init.
 */
package com.pribelix.android.sdk.internal.content.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalvatro.R;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.SdkTestBase;
import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.internal.content.interstitial.ui.OLInterstitialActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * displayInterstitial from an app activity: the interstitial is fetched, preloaded in a WebView
 * and shown in OLInterstitialActivity. Robolectric's WebView loads nothing, so the test reports
 * the load progress and page end as a WebView would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = InterstitialTest.ShadowPreloadWebView.class)
public class InterstitialTest extends SdkTestBase {

    /**
     * Contains no quotes or backslashes, so the tests splice it into their JSON strings as is.
     */
    private static final String HTML = "<p>Free spins tonight</p>";

    /**
     * Keeps the last WebChromeClient set, i.e. the preloading WebView's.
     */
    @Implements(WebView.class)
    public static class ShadowPreloadWebView extends ShadowWebView {
        /**
         * Written by whatever thread sets the client and polled by the test thread, hence
         * volatile.
         */
        static volatile WebChromeClient chromeClient;

        @Implementation
        @Override
        protected void setWebChromeClient(WebChromeClient client) {
            // The super call keeps ShadowWebView's own handling of the client; only the extra
            // capture is added.
            super.setWebChromeClient(client);
            chromeClient = client;
        }
    }

    /**
     * Only paths containing /interstitials/ get the message; everything else gets {}. The capture
     * is cleared after init, so only a WebView made for this display counts. The poll waits up to
     * 100 rounds of 50 ms, idling the main looper each time so the preload can run there. It
     * returns even if no client appeared, in which case display fails on the null.
     */
    private Activity preload(String message) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().contains("/interstitials/") ? message : "{}");
            }
        });
        init();
        ShadowPreloadWebView.chromeClient = null;
        Activity lobby = Robolectric.buildActivity(Activity.class).setup().get();

        PribeLix.getInstance().displayInterstitial(Placement.PLACEMENT_APP_OPEN, new Intent(app, OLInterstitialActivity.class), lobby);

        // The app-open placement is requested as a POST to a path ending in
        // /interstitials/appopen.
        assertEquals("POST", take("/interstitials/appopen").getMethod());
        for (int i = 0; i < 100 && ShadowPreloadWebView.chromeClient == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lobby;
    }

    private Intent display(String message) throws Exception {
        Activity lobby = preload(message);
        // Progress 100 is what a finished load reports; the WebView argument is null because the
        // shadow never had a real one.
        ShadowPreloadWebView.chromeClient.onProgressChanged(null, 100);
        return shadowOf(lobby).getNextStartedActivity();
    }

    @Test
    public void appOpenInterstitialIsShownWithItsHtmlAndDismissed() throws Exception {
        // The phash ph1 is what the close event is later expected to carry.
        Intent shown = display("{\"message\": {\"html\": \"" + HTML + "\", \"phash\": \"ph1\"}}");
        OLInterstitialActivity activity = Robolectric.buildActivity(OLInterstitialActivity.class, shown).setup().get();

        ViewGroup container = activity.findViewById(R.id.fragment_container);
        WebView page = (WebView) container.getChildAt(0);
        // The shown page is the container's first child; its last loadDataWithBaseURL call must
        // carry exactly the message's HTML.
        assertEquals(HTML, shadowOf(page).getLastLoadDataWithBaseURL().data);
        View close = activity.findViewById(R.id.dismissInterstitialImage);
        // Reports the page end as a WebView would; after it the close button must be visible.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertTrue(activity.isFinishing());
        // The event body is form-encoded, so its type and phash appear as key=value pairs.
        String event = take("/events").getBody().readUtf8();
        assertTrue(event, event.contains("event_type=Close&") && event.contains("phash=ph1"));

        // turned, the recreated interstitial still closes
        OLInterstitialActivity turned = Robolectric.buildActivity(OLInterstitialActivity.class, shown).setup().recreate().get();
        turned.findViewById(R.id.dismissInterstitialImage).performClick();
        assertTrue(turned.isFinishing());
    }

    @Test
    public void aPreloadThatTimesOutAndIsRetriedShowsTheInterstitialOnce() throws Exception {
        Activity lobby = preload("{\"message\": {\"html\": \"" + HTML + "\"}}");
        WebChromeClient first = ShadowPreloadWebView.chromeClient;
        // no progress for 2.5 s: the preload is retried in a new WebView
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNotSame(first, ShadowPreloadWebView.chromeClient);
        // Both the stale and the new preload report completion, yet only one start may follow: the
        // first getNextStartedActivity finds it, the second finds nothing.
        first.onProgressChanged(null, 100);
        ShadowPreloadWebView.chromeClient.onProgressChanged(null, 100);
        assertNotNull(shadowOf(lobby).getNextStartedActivity());
        assertNull(shadowOf(lobby).getNextStartedActivity());
    }

    @Test
    public void anInterstitialThatIsNotCloseableHasNoCloseButtonAndStays() throws Exception {
        Intent shown = display("{\"message\": {\"html\": \"" + HTML + "\", \"show_close\": false, \"closeable\": false}}");
        OLInterstitialActivity activity = Robolectric.buildActivity(OLInterstitialActivity.class, shown).setup().get();

        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        View close = activity.findViewById(R.id.dismissInterstitialImage);
        // INVISIBLE, not GONE: the button keeps its place but cannot be seen.
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Clicking the hidden button must not close the activity.
        close.performClick();
        assertFalse(activity.isFinishing());
    }
}
