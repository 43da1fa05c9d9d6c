package com.pribelix.android.sdk.callbacks;

/**
 * Tells the caller of PribeLix.registerDeviceWithToken whether the server registered the token.
 */
public interface RegisterDeviceTokenResponseHandler {

    void onSuccess();

    /**
     * error says why the server did not register the token.
     */
    void onFailure(String error);
}
