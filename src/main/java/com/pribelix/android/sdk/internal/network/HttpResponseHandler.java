package com.pribelix.android.sdk.internal.network;

import java.io.IOException;

/**
 * Outcome of one asynchronous request, called on the HTTP client's thread.
 */
public interface HttpResponseHandler {

    /**
     * A 2xx answer.
     */
    void onResponse(String responseBody, int httpStatusCode);

    /**
     * Any other status code.
     */
    void onError(String responseBody, int httpStatusCode);

    /**
     * The request did not get an answer.
     */
    void onFailure(IOException e);
}
