/*
 * Tests the lobby side of MainActivity on the shared setup. It covers the first page and the
 * JavaScript bridge, SDK start-up against the mock server and starting offline. It also covers
 * GameWebViewClient's rules for app links, mail, phone and downloads, and login and logout read
 * from cookies. The rest covers the loading dialog, the error page and its way back, the back key
 * in a game, and the bridge's ajax callback. Most checks read the last URL the WebView loaded, so
 * a step's result is whatever loaded() returns right after it.
 */
package com.jalvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.jalvatro.widgets.LoadingDialog;
import com.jalvatro.widgets.NoConnectionDialog;
import com.pribelix.android.sdk.PribeLix;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 2: the start, the lobby rules of GameWebViewClient, the JavaScript bridge and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest extends AppTestBase {

    private NativeJavascriptInterface bridge() {
        return (NativeJavascriptInterface) shadowOf(webView).getJavascriptInterface(NativeJavascriptInterface.INTERFACE_NAME);
    }

    private void noNetwork() {
        // A null active network makes the device look offline to ConnectivityManager callers.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startShowsLobbyWithClientAndBridge() throws Exception {
        assertEquals(MAIN_PAGE, loaded());
        assertNotNull(bridge());

        // Clears the SDK singleton so the onCreate call below initialises it again against
        // sdkServer.
        clearStatic(PribeLix.class, "instance");
        TestCasinoApplication.sdkServer = server.url("/").toString();
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        // Runs the application's onCreate a second time. Fail-fast makes the server answer at once
        // when nothing is queued, so the config request is recorded without blocking.
        app.onCreate();
        assertTrue(PribeLix.isInitialised());
        assertEquals(app.getString(R.string.pribelix_app_key), PribeLix.getInstance().getAppKey());
        assertEquals("/apps/casino-lobby-android/config", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Restores the SDK address the other tests use.
        TestCasinoApplication.sdkServer = "http://localhost:9/";
    }

    @Test
    public void startWithoutNetworkShowsNoConnectionDialog() {
        // The network is turned off before a second MainActivity is built, so that activity starts
        // with no connection.
        noNetwork();
        ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNotNull(offline.get().getSupportFragmentManager().findFragmentByTag(NoConnectionDialog.getTagValue()));
        // This activity is destroyed here; stopApp only destroys the one the base class built.
        offline.pause().stop().destroy();
    }

    @Test
    public void linkRules() {
        // An app-scheme link keeps its query and adds nativeApp=true on the lobby. One without a
        // query loads the main page, and other http links stay in the WebView, hence false.
        assertTrue(client.shouldOverrideUrlLoading(webView, "jalvatro://open?page=promo"));
        assertEquals(LOBBY + "?page=promo&nativeApp=true", loaded());
        assertTrue(client.shouldOverrideUrlLoading(webView, "jalvatro://open"));
        assertEquals(MAIN_PAGE, loaded());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://help.example/faq"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@casino.example"));
        // mailto hands off to an ACTION_SENDTO activity.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM a tel link shows a toast and starts nothing; with a ready SIM it starts
        // ACTION_CALL. Both cases return true.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5550100"));
        assertEquals(app.getString(R.string.game_webview_client_error_sim), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5550100"));
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());

        // An .apk link returns false and still queues one DownloadManager request.
        assertFalse(client.shouldOverrideUrlLoading(webView, LOBBY + "download/casino.apk"));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void loginAndLogoutAreSeenFromCookies() {
        logIn();
        assertTrue(GeoCheckScheduler.getInstance().isValidUserCredentials());
        // Login sets the registration-event flag, read with default false. Logout clears it, and
        // it is read there with default true, so a missing key would fail the check.
        assertTrue(Utils.getSharedPreferences(app).getBoolean(GameWebViewClient.PREFS_NEED_SEND_EVENT_REGISTRATION, false));
        logOut();
        assertFalse(Utils.getSharedPreferences(app).getBoolean(GameWebViewClient.PREFS_NEED_SEND_EVENT_REGISTRATION, true));
        assertFalse(GeoCheckScheduler.getInstance().isValidUserCredentials());
    }

    @Test
    public void pageLoadShowsLoadingThenAddsAjaxCallback() {
        // The main page gets no loading dialog and other lobby pages do. onPageFinished closes the
        // dialog, hides the splash and loads a javascript: URL hooking up
        // AndroidFunction.ajaxCallback.
        client.onPageStarted(webView, MAIN_PAGE, null);
        assertNull(dialog(LoadingDialog.getTagValue()));
        client.onPageStarted(webView, LOBBY + "promotions/", null);
        assertNotNull(dialog(LoadingDialog.getTagValue()));
        client.onPageFinished(webView, LOBBY + "promotions/");
        assertNull(dialog(LoadingDialog.getTagValue()));
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        assertTrue(loaded().startsWith("javascript:"));
        assertTrue(loaded().contains("AndroidFunction.ajaxCallback("));
    }

    @Test
    public void pageErrorShowsErrorPageWhoseButtonGoesToLobby() {
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", LOBBY);
        // A host lookup error loads the bundled error page, whose HTML calls the bridge's
        // goToLobby.
        assertEquals("file:///android_asset/connection-error.html", loaded());
        assertTrue(Utils.readFromAssets("connection-error.html", app).contains("AndroidFunction.goToLobby()"));
        idle();
        bridge().goToLobby();
        // with a connection no dialog is shown, not even for the moment before it sees one
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NoConnectionDialog.getTagValue()));
        idle();
        assertEquals(MAIN_PAGE, loaded());
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", LOBBY);
        // In this second round the device is offline: goToLobby shows NoConnectionDialog and still
        // loads the main page.
        noNetwork();
        bridge().goToLobby();
        assertNotNull(dialog(NoConnectionDialog.getTagValue()));
        assertEquals(MAIN_PAGE, loaded());
    }

    @Test
    public void backKeyLeavesGameForLobby() {
        // On a free game URL carrying a lobbyurl, the back key is consumed, the main page loads
        // and the real-game flag stays off.
        webView.loadUrl(LOBBY + "play/free/slot-1/?lobbyurl=" + LOBBY);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(MAIN_PAGE, loaded());
        assertFalse(GeoCheckScheduler.getInstance().isInRealGame());
    }

    @Test
    public void ajaxCallbackReadsCredentialsFromCookies() {
        android.webkit.CookieManager.getInstance().setCookie(LOBBY, "LG_AP_SID=sid1");
        android.webkit.CookieManager.getInstance().setCookie(LOBBY, "LG_CU_AID=user1");
        // Reads both cookies, marks the credentials valid and gives the SDK the user id as its
        // tracking id.
        bridge().ajaxCallback("/login/ready/");
        assertTrue(GeoCheckScheduler.getInstance().isValidUserCredentials());
        assertEquals("user1", PribeLix.getInstance().getTrackingId());
    }
}
