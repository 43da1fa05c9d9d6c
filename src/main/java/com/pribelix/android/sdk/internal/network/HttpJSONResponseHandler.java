package com.pribelix.android.sdk.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response handler that parses a 2xx body as a JSON object.
 */
public abstract class HttpJSONResponseHandler implements HttpResponseHandler {

    public abstract void onResponse(JSONObject data);

    /**
     * The 2xx body was not a JSON object.
     */
    public abstract void onJsonException(JSONException e);

    @Override
    public final void onResponse(String responseBody, int httpStatusCode) {
        JSONObject data;
        try {
            // An empty body or a JSON array goes to onJsonException, not onResponse; onError and
            // onFailure pass through untouched.
            data = new JSONObject(responseBody);
        } catch (JSONException e) {
            onJsonException(e);
            return;
        }
        onResponse(data);
    }
}
