package com.pribelix.android.sdk.internal.tracking.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.notification.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Single shared instance per graph, so sessionInProgress and the pending start runnable are the
 * same for all callers.
 */
@Singleton
public class SessionService {
    public static final String SESSION_STARTED_BROADCAST_NAME = "com.pribelix.android.sdk.SESSION_STARTED";
    public static final String TRACKING_ID_CHANGED_BROADCAST_NAME = "com.pribelix.android.sdk.TRACKING_ID_CHANGED";
    private Context context;
    private Settings settings;
    private HttpClient httpClient;
    private InterstitialService interstitialService;
    private PayloadBuilder payloadBuilder;
    private RemoteNotificationService remoteNotificationService;
    private UrlBuilder urlBuilder;

    private Date sessionStartDate;
    private boolean sessionInProgress = false;

    /**
     * Bound to the main looper, so the delayed session start always runs on the main thread
     * regardless of the caller's thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Inject
    public SessionService(
            Context context,
            Settings settings,
            HttpClient httpClient,
            InterstitialService interstitialService,
            PayloadBuilder payloadBuilder,
            RemoteNotificationService remoteNotificationService,
            UrlBuilder urlBuilder) {
        this.context = context;
        this.settings = settings;
        this.httpClient = httpClient;
        this.interstitialService = interstitialService;
        this.payloadBuilder = payloadBuilder;
        this.remoteNotificationService = remoteNotificationService;
        this.urlBuilder = urlBuilder;
    }

    public void sessionStart() {
        // Start the session after a 1s delay; sessionEnd cancels it if still pending.
        handler.postDelayed(startSessionRunnable, 1000);
    }

    /**
     * An end arriving within the 1s delay cancels the pending start, so a quick start/end pair
     * sends nothing to the server.
     */
    public void sessionEnd() {
        if (!sessionInProgress) {
            handler.removeCallbacks(startSessionRunnable);
            Logger.w("Not ending session because there is no session in progress");
            return;
        }
        Logger.d("SESSION END");

        // End session
        Date session_end = new Date();
        // Cleared before the network call so a second sessionEnd is ignored even if the post below
        // throws.
        sessionInProgress = false;

        // Get session duration
        long lengthMillis = session_end.getTime() - sessionStartDate.getTime();
        // Truncates toward zero, e.g. 2,999 ms gives 2 s; a session under one second counts as 0.
        int sessionLengthInSecs = (int) TimeUnit.SECONDS.convert(lengthMillis, TimeUnit.MILLISECONDS);

        // SAVE SESSION AVERAGE-------------------------------------------------------------------------------------------------
        // Update session count
        int sessionCount = settings.incrementAndGetSessionCount();

        // Update total sessions length
        int totalSessionLength = settings.incrementAndGetTotalSessionLength(sessionLengthInSecs);

        // Update session average length
        int roundedSessionAverage = (int) Math.ceil((float) totalSessionLength / sessionCount);

        // Construct session payload
        JSONObject payload = payloadBuilder.constructSessionPayload(settings.getPhash(), sessionLengthInSecs, roundedSessionAverage);

        // Send session payload
        try {
            // Send session
            httpClient.httpPostFormSubmit(urlBuilder.getSessionEndUrl(), payload, null);

            // Runs only if the post returned without throwing; on an exception the settings are
            // left as they were before the session end.
            settings.updateSettingsForSessionEnd();
        } catch (Exception e) {
            Logger.e("Session end exception caught", e);
        }
    }

    /**
     * Sets the start date before sessionInProgress is true, so sessionEnd never reads a null
     * sessionStartDate for a started session.
     */
    private Runnable startSessionRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("SESSION START");
            // Show app open interstitial if required.
            interstitialService.displayAppOpenInterstitialIfRequired();

            // Start session
            sessionStartDate = new Date();
            // Marked in progress before the request, so a failed start request still lets
            // sessionEnd report the session.
            sessionInProgress = true;

            // Broadcast start session
            Intent intent = new Intent(SESSION_STARTED_BROADCAST_NAME);
            context.sendBroadcast(intent);

            // Construct session payload
            JSONObject payload = payloadBuilder.constructSessionPayload(settings.getPhash(), 0, 0);

            // Send payload
            try {
                // Send session
                httpClient.httpPostFormSubmit(urlBuilder.getSessionStartUrl(), payload, null);
            } catch (Exception e) {
                Logger.e("Session start exception caught", e);
            }
        }
    };

    /**
     * Stays false during the 1s delay after sessionStart until the runnable has run.
     */
    public boolean isSessionInProgress() {
        return sessionInProgress;
    }

    /**
     * Records a push notification open and stores the phash found in the intent extras.
     * @param intent The intent that was extracted from the notification click.
     */
    public void trackNotificationOpen(Intent intent) {
        // The opened flag is set even when the intent carries no extras or no phash.
        settings.setPushMessageOpened(true);

        Bundle extras = intent.getExtras();

        if (extras == null) {
            Logger.d("trackNotificationOpen: No extras found on the intent. Ignoring this intent.");
            return;
        }

        Logger.d("trackNotificationOpen: received intent: " + intent.toUri(Intent.URI_INTENT_SCHEME));

        // The phash is read from the "p" extra; when absent the stored phash is left unchanged.
        String phash = extras.getString(PribeLix.PUSH_INTENT_EXTRAS_PHASH_KEY);

        if (phash == null) {
            Logger.d("trackNotificationOpen: No phash was found in the intent extras. Ignoring this intent.");
            return;
        }

        Logger.i("trackNotificationOpen: found phash in notification intent: " + phash);
        settings.setPhash(phash);
    }

    /**
     * Updates the tracking id and sends an update to Pribelix.
     *
     * @param newTrackingId the tracking id to set.
     */
    public void setTrackingId(String newTrackingId) {
        // Null or empty ids are ignored, so the stored tracking id can never be cleared through
        // this method.
        if (newTrackingId == null || newTrackingId.isEmpty()) {
            return;
        }

        // Skip whole call if string is not different.
        if (newTrackingId.equals(settings.getTrackingId())) {
            return;
        }

        String oldTrackingId = settings.getTrackingId();

        // Store new tracking Id
        settings.setTrackingId(newTrackingId);

        // Zero out inbox sync date.
        settings.setInboxSyncDate(new Date(0));

        // Send request to Pribelix if we had a tracking id before and this is different.
        // Also never send this for an empty tracking id.
        if (oldTrackingId.length() > 0) {
            settings.setPreviousTrackingId(oldTrackingId);
            trackingIdWasChanged();
        }
    }

    /**
     * Notifies Pribelix of the tracking id change and broadcasts it.
     */
    private void trackingIdWasChanged() {
        // Construct session payload
        JSONObject payload = payloadBuilder.constructSessionPayload(settings.getPhash(), 0, 0);

        // Send payload
        try {
            // Uses the change-tracking-id URL with a zero-length session payload; failures are
            // only logged and the broadcast below still goes out.
            httpClient.httpPostFormSubmit(urlBuilder.getChangeTrackingIdUrl(), payload, null);
        } catch (Exception e) {
            Logger.e("PribeLix: Exception Caught", e);
        }

        // If a device token was already set, also update the user info with the newly set tracking id.
        String deviceToken = settings.getDeviceToken();
        // Re-registers an existing device token so the server links it to the new tracking id.
        if (deviceToken != null && !deviceToken.isEmpty()) {
            remoteNotificationService.registerDeviceToken(deviceToken, null);
        }

        // Broadcast tracking id changed
        Intent intent = new Intent(TRACKING_ID_CHANGED_BROADCAST_NAME);
        // Reads back from settings, which already holds the new id at this point.
        intent.putExtra("TRACKINGID", settings.getTrackingId());
        context.sendBroadcast(intent);
    }
}
