/*
 * Assembles the JSON bodies the SDK sends. constructBasePayload fills the identity, device and app
 * fields from Settings, PlatformDetails and AppDetails, and each construct method adds its own
 * fields on top. The construct*Payload methods catch JSONException and return an empty object,
 * while constructBasePayload and constructGetInterstitialBodyContent throw it to the caller. The
 * insert methods write into a plain map, for requests whose parameters go in a query string.
 */
package com.pribelix.android.sdk.internal.network;

import com.pribelix.android.sdk.internal.AppDetails;
import com.pribelix.android.sdk.internal.PlatformDetails;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request bodies: each carries the app key, tracking id, device, session, app and
 * platform fields of {@link #constructBasePayload()}.
 */
public class PayloadBuilder {

    private final Settings settings;
    private final PlatformDetails platformDetails;
    private final AppDetails appDetails;

    @Inject
    public PayloadBuilder(Settings settings, PlatformDetails platformDetails, AppDetails appDetails) {
        this.settings = settings;
        this.platformDetails = platformDetails;
        this.appDetails = appDetails;
    }

    public JSONObject constructBasePayload() throws JSONException {
        JSONObject payload = new JSONObject();
        // Android's JSONObject.put drops the key when the value is null, so a missing setting
        // leaves its field out rather than sending null.
        payload.put("app_key", settings.getAppKey());
        payload.put("tracking_id", settings.getTrackingId());
        payload.put("device_id", settings.getDeviceUuid());
        payload.put("session_id", settings.getSessionId());
        payload.put("sdk_version", settings.getPribeLixSDKVersion());
        payload.put("platform", PlatformDetails.PLATFORM);
        payload.put("os_version", platformDetails.getOsVersion());
        payload.put("device_model", platformDetails.getDeviceModel());
        payload.put("manufacturer", platformDetails.getManufacturer());
        payload.put("language", platformDetails.getLanguage());
        payload.put("timezone", platformDetails.getTimezone());
        payload.put("app_package", appDetails.getPackageName());
        payload.put("app_version", appDetails.getAppVersion());
        return payload;
    }

    /**
     * Session start (0, 0), end, and tracking id change; the previous tracking id goes along while
     * the session has one.
     */
    public JSONObject constructSessionPayload(String phash, int sessionLength, int sessionAverage) {
        try {
            JSONObject payload = constructBasePayload();
            payload.put("phash", phash);
            payload.put("session_length", sessionLength);
            payload.put("session_average", sessionAverage);
            // An empty previous tracking id counts as none, and the field is then omitted.
            String previousTrackingId = settings.getPreviousTrackingId();
            if (!previousTrackingId.isEmpty()) {
                payload.put("previous_tracking_id", previousTrackingId);
            }
            return payload;
        } catch (JSONException e) {
            // On failure the caller gets an empty object, so these methods never return null.
            return logged(e);
        }
    }

    public JSONObject constructRegisterEventPayload(String eventType, String eventLabel, String phash) {
        try {
            // Event type, label and phash are added as given; a null one is dropped by put.
            JSONObject payload = constructBasePayload();
            payload.put("event_type", eventType);
            payload.put("event_label", eventLabel);
            payload.put("phash", phash);
            return payload;
        } catch (JSONException e) {
            return logged(e);
        }
    }

    /**
     * One tag, in the same form as a batch of one.
     */
    public JSONObject constructSetTagPayload(String tagName, String tagValue, String tagType, String phash) {
        try {
            // The single tag is wrapped in a one-element tags array, the shape
            // constructBatchSetTagPayload produces for a list of one.
            JSONObject tag = new JSONObject();
            tag.put("name", tagName);
            tag.put("value", tagValue);
            tag.put("type", tagType);
            JSONObject payload = constructBasePayload();
            payload.put("tags", new JSONArray().put(tag));
            payload.put("phash", phash);
            return payload;
        } catch (JSONException e) {
            return logged(e);
        }
    }

    /**
     * The tags go as the caller built them, e.g. {"name": ..., "value": ..., "type": ...}.
     */
    public JSONObject constructBatchSetTagPayload(List<JSONObject> tags, String phash) {
        try {
            JSONObject payload = constructBasePayload();
            // new JSONArray(Collection) takes each tag object as an element, unchanged.
            payload.put("tags", new JSONArray(tags));
            payload.put("phash", phash);
            return payload;
        } catch (JSONException e) {
            return logged(e);
        }
    }

    /**
     * Unlike the construct*Payload methods, this one throws, and it takes phash from Settings
     * instead of from a parameter.
     */
    public JSONObject constructGetInterstitialBodyContent() throws JSONException {
        JSONObject payload = constructBasePayload();
        payload.put("phash", settings.getPhash());
        return payload;
    }

    /**
     * Fills maps such as those HttpClient.httpGet turns into query parameters; existing keys are
     * overwritten.
     */
    public void insertAppKeyAndTrackingId(Map<Object, Object> payload) {
        payload.put("app_key", settings.getAppKey());
        payload.put("tracking_id", settings.getTrackingId());
    }

    public void insertTimezone(Map<Object, Object> payload) {
        payload.put("timezone", platformDetails.getTimezone());
    }

    private JSONObject logged(JSONException e) {
        Logger.e("PribeLix: could not build payload", e);
        return new JSONObject();
    }
}
