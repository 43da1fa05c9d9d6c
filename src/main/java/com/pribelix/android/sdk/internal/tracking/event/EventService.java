/*
 * Sends a typed, labelled event to the server as a form POST, stamped with a phash that defaults
 * to the one stored in Settings. registerEvent checks the type, builds the payload, builds the URL
 * from the app key and sends, in that order. Send failures are logged and swallowed, so callers
 * get neither a result nor an error.
 */
package com.pribelix.android.sdk.internal.tracking.event;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import javax.inject.Inject;

import org.json.JSONObject;

public class EventService {

    private Settings settings;
    private HttpClient httpClient;
    private PayloadBuilder payloadBuilder;
    private UrlBuilder urlBuilder;

    @Inject
    public EventService(
            Settings settings,
            HttpClient httpClient,
            PayloadBuilder payloadBuilder,
            UrlBuilder urlBuilder) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.payloadBuilder = payloadBuilder;
        this.urlBuilder = urlBuilder;
    }

    /**
     * The phash is read from Settings at call time, so a phash stored later only affects later
     * events.
     */
    public void registerEvent(String eventType, String eventLabel) {
        registerEvent(eventType, eventLabel, settings.getPhash());
    }

    public void registerEvent(String eventType, String eventLabel, String phash) {
        // A null or empty type sends no request; a null or empty label is still passed on.
        if (eventType == null || eventType.isEmpty()) {
            Logger.e("Cannot log an event with a null or empty eventType parameter. This will be ignored. eventType: " + eventType + ", eventLabel: " + eventLabel);
            return;
        }

        JSONObject payload = payloadBuilder.constructRegisterEventPayload(eventType, eventLabel, phash);

        // Only URL building and sending are guarded; an exception from payload construction
        // reaches the caller.
        try {
            // Construct url
            String url = urlBuilder.getRegisterEventUrl(settings.getAppKey());

            // Send the event payload
            httpClient.httpPostFormSubmit(url, payload, null);
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
        }
    }
}
