/*
 * Fetches an interstitial for a placement from the backend and preloads its HTML in a WebView that
 * is never added to a layout. Once that WebView reports full progress, it starts the caller's
 * intent with the content as extras. usePlacement drives this: getInterstitial posts the request,
 * displayInterstitial resets per-display state on the UI thread and arms a progress timer, and
 * loadInterstitialWebview builds the WebView. The timer, retry counter and loaded flag are fields
 * shared by every callback of the current display. A 2.5-second gap between progress reports
 * builds a fresh WebView, up to five times.
 */
package com.pribelix.android.sdk.internal.content.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.CountDownTimer;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class InterstitialService {

    private Settings settings;
    private HttpClient httpClient;
    private PayloadBuilder payloadBuilder;
    private UrlBuilder urlBuilder;
    /**
     * Intent kept for the app-open placement; null until registerForAppOpen is called, and while
     * null the app-open check does nothing.
     */
    private Intent mAppOpenInterstitial;
    /**
     * Retries used by the current display; reset to 0 per display and capped at 5 by the timeout.
     */
    private int currentRetrys;
    /**
     * A one-element array so callbacks can set it. Each display replaces the array, and each
     * WebView keeps the array it was built with, so setting it from an earlier display's WebView
     * does not mark a newer display as loaded.
     */
    private boolean[] displayLoaded = {false};
    private CountDownTimer preloadTimeout; // This timer gets reset when progress is met on the webview

    @Inject
    public InterstitialService(Settings settings, HttpClient httpClient, PayloadBuilder payloadBuilder,
                               UrlBuilder urlBuilder) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.payloadBuilder = payloadBuilder;
        this.urlBuilder = urlBuilder;
    }

    public void registerForAppOpen(Intent interstitialIntent) {
        // Allows the intent to be started from outside of an Activity context
        interstitialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAppOpenInterstitial = interstitialIntent;
    }

    public void displayAppOpenInterstitialIfRequired() {
        Activity currentActivity = settings.getCurrentActivity();
        // Runs only when the app-open interstitial has not been shown, the app was not opened from
        // a push message, an intent is registered and an activity is current.
        if (!settings.isAppOpenInterstitialShown() && !settings.isPushMessageOpened()
                && mAppOpenInterstitial != null && currentActivity != null) {
            usePlacement(Placement.PLACEMENT_APP_OPEN, mAppOpenInterstitial, currentActivity);
            // Marked shown as soon as the request starts, not after display, so a fetch that fails
            // or returns no message still counts as shown.
            settings.setAppOpenInterstitialShown(true);
            settings.setPushMessageOpened(false);
        }
    }

    /**
     * Only requests the content here; display happens later from the response callback, and the
     * passed activity is used just to reach its UI thread, while the WebView itself is built
     * against the activity current in settings.
     */
    public void usePlacement(Placement placement, Intent interstitialIntent, final Activity activity) {

        Logger.v("usePlacement, trackingId: " + settings.getTrackingId() + ", placement: " + placement
                + ", appKey: " + settings.getAppKey());

        Logger.v("usePlacement: About to retrieve interstitial from backend..");

        getInterstitial(settings, placement.toString(), new InterstitialMessageHandler() {
            @Override
            public void onSuccess(InterstitialMessage message) {
                Logger.v("usePlacement: About to display interstitial..");

                //Display the interstitial
                displayInterstitial(activity, message, interstitialIntent);
            }
            @Override
            public void onFailure(Throwable throwable) {
                Logger.e("Failed to retrieve interstitial content from remote server: " + throwable.getMessage());
            }
        });
    }

    private CountDownTimer createProgessTimeout(final InterstitialMessage message, final Intent intent) {
        // Interval and total are both 2500 ms, so onTick does no real work and onFinish fires 2.5
        // seconds after start unless cancelled.
        return new CountDownTimer(2500, 2500) {
            public void onTick(long millisUntilFinished) {
                // not used
            }
            // This checks resets every time so it will only get here in a timeout
            public void onFinish() {
                // currentRetrys values 0 to 4 allow a retry, so a display gets at most 5 extra
                // WebViews beyond the first, 6 in all. onFinish does not restart the timer; the
                // next timeout is armed only when a WebView reports progress below 100.
                if (currentRetrys < 5) {
                    Logger.v("Webview preloading timed out.");
                    currentRetrys++;
                    // Each retry builds a new WebView. Earlier WebViews are not cancelled, but they
                    // share the display's webHasLoaded, so only the first to reach 100 launches it.
                    loadInterstitialWebview(message, intent);
                }
            }
        };
    }

    // Display the interstitial on UI thread
    private void displayInterstitial(final Activity activity, final InterstitialMessage message, final Intent intent) {
        Logger.v("displayInterstitial: Display interstitial on android UI Thread..");

        // CountDownTimer delivers its callbacks on the looper of the thread that creates it, and
        // WebViews are built on the UI thread, so all of this state is touched from one thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset here so each new display gets a fresh set of 5 retries and one launch.
                currentRetrys = 0;
                displayLoaded = new boolean[]{false};
                Logger.v("Attempting to create interstitial preload timer.");
                preloadTimeout = createProgessTimeout(message, intent);
                Logger.v("Created interstitial preload timer");
                preloadTimeout.start();
                Logger.v("Started interstitial preload monitor.");
                loadInterstitialWebview(message, intent);
            }
        });
    }

    private void loadInterstitialWebview(final InterstitialMessage message, final Intent intent) {
        Logger.v("displayInterstitial: Get activity from context..");

        // Used to prevent the preview loading twice when retrying.
        final boolean[] webHasLoaded = displayLoaded;

        // Get the current activity from the settings..
        final Activity activity = settings.getCurrentActivity();

        if (activity == null) {
            Logger.e("Cannot display interstitial because current activity is null");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final String htmlContent = message.getHtmlContent();

                Logger.v("displayInterstitial: HTML content: " + htmlContent);

                WebView myWebView = new WebView(activity);

                myWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress){

                        Logger.v("displayInterstitial: Webview progress changed: " + newProgress);
                        // Every progress report cancels the pending timeout, so the timeout
                        // measures the silence between reports rather than total load time. It
                        // cancels whichever timer is in the field, which may have been armed by
                        // another WebView of the same display.
                        preloadTimeout.cancel();
                        if (webHasLoaded[0]) {
                            return;
                        }
                        // Progress can report 100 more than once; webHasLoaded keeps the activity
                        // from being launched twice from the WebViews of one display.
                        if (newProgress == 100) {
                            webHasLoaded[0] = true;
                            Logger.v("displayInterstitial: Webview progress done: " + newProgress);

                            // Put the activity content extras into the intent and start the activity
                            intent.putExtra("htmlContent", htmlContent);
                            intent.putExtra("messageContent", message.getMessageContent());
                            intent.putExtra("pHash", message.getPhash());
                            intent.putExtra("showClose", message.isShowClose());
                            intent.putExtra("isCloseable", message.isCloseable());

                            // setFlags replaces all flags, so the NEW_TASK flag added in
                            // registerForAppOpen is cleared here; the launch goes through an
                            // activity, which does not need it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            //Start the activity with the intent to display the interstitial
                            Logger.v("displayInterstitial: Start webview activity to display preloaded content..");
                            activity.startActivity(intent);
                        }else{
                            // Progress below 100 arms a fresh 2.5-second timeout in place of the
                            // one just cancelled.
                            preloadTimeout = createProgessTimeout(message, intent);
                            preloadTimeout.start();
                        }
                    }
                });

                myWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        Logger.w("Received error in web view client" + description);
                        // After an error the timeout stays cancelled, so no retry follows unless
                        // this WebView reports progress again.
                        preloadTimeout.cancel();
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        Logger.w("Received ssl error in web view client" + error );
                    }
                });

                Logger.v("displayInterstitial: loadDataWithBaseURL: Preload html content in webview..");

                // Preload the webview here
                myWebView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", null);

            }
        });
    }

    /**
     * Calls the backend to return an interstitial message object back to the listener
     * for a given placement i.e: appopen
     *
     * @param settings The settings object
     * @param placementName Name of the placement to be requested
     * @param messageHandler The listener to recieve the interstitial message into the app.
     */
    private void getInterstitial(Settings settings,
                                String placementName,
                                final InterstitialMessageHandler messageHandler) {
    try {
        JSONObject payload;
        payload = payloadBuilder.constructGetInterstitialBodyContent();
        Logger.d("getInterstitial: Build interstitial url..");
        String url = urlBuilder.getInterstitialUrl(settings.getAppKey(), settings.getTrackingId(), placementName);
        Logger.d("Get interstitial, Request: " + url + " Payload: " + payload.toString());
        httpClient.httpPost(url,
                payload,
                new HttpResponseHandler() {
                    @Override
                    public void onFailure(IOException e) {
                        Logger.e("Get interstitial response failure: "+e);
                    }
                    @Override
                    public void onError(String data, int statusCode) {
                        Logger.e("Get interstitial response error code: "+statusCode+": "+data);
                    }
                    @Override
                    public void onResponse(String data, int statusCode) {
                        // Only a present, non-empty message reaches the handler; request failures,
                        // error codes, parse errors and empty replies are logged only and call
                        // nothing on the handler.
                        try {
                            JSONObject response = new JSONObject(data);
                            if (response.has("message") && !"".equals(response.getString("message"))){
                                Logger.d("Get interstitial returned success: " + response.toString());
                                // The message must be a JSON object; a non-empty string passes the
                                // check above but makes getJSONObject throw, which is caught and
                                // logged below.
                                InterstitialMessage message = new InterstitialMessage(response.getJSONObject("message"));
                                messageHandler.onSuccess(message);
                            } else {
                                Logger.d("Get interstitial returned empty response.");
                            }
                        } catch (JSONException e) {
                            Logger.e("Get interstitial, error parsing json response: " + e);
                        }
                    }
                });
        } catch (JSONException e) {
            Logger.e("Get interstitial, failed to construct request payload: " + e);
        }
    }
}
