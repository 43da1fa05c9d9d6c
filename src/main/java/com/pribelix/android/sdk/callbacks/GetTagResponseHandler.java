package com.pribelix.android.sdk.callbacks;

/**
 * Receives the value of the tag asked for with PribeLix.getTag; it is not called when the tag
 * could not be read.
 */
public interface GetTagResponseHandler {

    /**
     * Called with the tag's value once it has been read.
     */
    void onSuccess(String value);
}
