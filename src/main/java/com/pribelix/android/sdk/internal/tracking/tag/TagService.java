/*
 * Reads, sets and deletes server-side tags for the app key and tracking id, which are read from
 * Settings on every call. getTagValue fetches asynchronously and calls the caller's onSuccess only
 * when the response parses. HTTP errors, network failures and JSON errors are only logged, so the
 * caller's handler may never be called. setTagValue and batchSetTag POST payloads that carry the
 * stored phash, and deleteTagAll sends a DELETE. None of the three write calls passes a response
 * handler.
 */
package com.pribelix.android.sdk.internal.tracking.tag;

import android.net.Uri;

import com.pribelix.android.sdk.callbacks.GetTagResponseHandler;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.tracking.tag.TagType;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class TagService {

    private Settings settings;
    private HttpClient httpClient;
    private UrlBuilder urlBuilder;
    private PayloadBuilder payloadBuilder;

    @Inject
    public TagService(
            Settings settings,
            HttpClient httpClient,
            UrlBuilder urlBuilder,
            PayloadBuilder payloadBuilder) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.urlBuilder = urlBuilder;
        this.payloadBuilder = payloadBuilder;
    }

    public void getTagValue(String key, GetTagResponseHandler getTagResponseHandler) {
        Logger.d("PribeLix: Get TagValue");
        try {
            // The key is percent-encoded so characters such as spaces or slashes cannot change the
            // URL path; for example "a b" becomes "a%20b".
            String encodedKey = Uri.encode(key);
            String url = urlBuilder.getTagUrl(settings.getAppKey(), settings.getTrackingId(), encodedKey);
            httpClient.httpGet(url, new HttpResponseHandler() {
                @Override
                public void onResponse(String responseBody, int httpStatusCode) {
                    // The body must be a JSON object with a "value" entry; a missing entry or a
                    // non-JSON body raises JSONException, which is logged, and onSuccess is not
                    // called.
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        getTagResponseHandler.onSuccess(jsonObject.getString("value"));
                    } catch (JSONException jsonException) {
                        Logger.e("PribeLix: Get TagValue json error: " + jsonException.getMessage());
                    }
                }

                @Override
                public void onError(String responseBody, int httpStatusCode) {
                    Logger.e("PribeLix: Get TagValue error code: " + httpStatusCode + ", response: " + responseBody);
                }

                @Override
                public void onFailure(IOException e) {
                    Logger.e("PribeLix: Get TagValue failure: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            // This catch covers key encoding, URL building and dispatching the request.
            Logger.e("PribeLix: Exception generated while making Get TagValue call to Pribelix.");
        }
    }

    /**
     * Removes every tag for the current tracking id; with a null handler the outcome is not
     * observed.
     */
    public void deleteTagAll() {
        Logger.d("PribeLix: Get deleteAllTags");
        try {
            String url = urlBuilder.deleteTagUrl(settings.getAppKey(), settings.getTrackingId());
            Logger.v("PribeLix: deleteAllTags URL " + url);

            httpClient.httpDelete(url, null);
        } catch (Exception e) {
            Logger.e("PribeLix: Exception generated while making deleteAllTags call to Pribelix.");
        }
    }

    public void setTagValue(String tagName, String tagValue, TagType tagType) {
        // A null or empty name sends no request; a null value is still sent.
        if (tagName == null || tagName.isEmpty()) {
            Logger.e("Cannot set tag with null or empty tag name. This will be ignored. tagName: " + tagName + ", tagValue: " + tagValue + ", tagType: " + tagType);
            return;
        }

        // Runs before the try, so tagType must be non-null: its toString() is called here, and any
        // exception from building the payload reaches the caller.
        JSONObject payload = payloadBuilder.constructSetTagPayload(tagName, tagValue, tagType.toString(), settings.getPhash());

        try {
            // Construct url
            String url = urlBuilder.setTagUrl(settings.getAppKey(), settings.getTrackingId());

            // Passing null as the handler means the server's reply is ignored.
            httpClient.httpPost(url, payload, null);
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
        }
    }

    /**
     * Posts to the same URL as setTagValue, with the entries combined into one payload; the list
     * entries are not checked.
     */
    public void batchSetTag(List<JSONObject> payloadList) {
        // Built outside the try, so any exception from payload construction propagates to the
        // caller.
        JSONObject payload = payloadBuilder.constructBatchSetTagPayload(payloadList, settings.getPhash());
        // Construct url
        try {
            String url = urlBuilder.setTagUrl(settings.getAppKey(), settings.getTrackingId());
            httpClient.httpPost(url, payload, null);
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
        }
    }
}
