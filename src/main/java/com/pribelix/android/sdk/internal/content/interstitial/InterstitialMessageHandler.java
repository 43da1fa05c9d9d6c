package com.pribelix.android.sdk.internal.content.interstitial;

/**
 * Receives the interstitial fetched for a placement.
 */
public interface InterstitialMessageHandler {

    void onSuccess(InterstitialMessage message);

    /**
     * Receives the cause of the failed fetch in place of a message.
     */
    void onFailure(Throwable throwable);
}
