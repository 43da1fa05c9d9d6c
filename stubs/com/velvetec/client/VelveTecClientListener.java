package com.velvetec.client;

/**
 * Stand-in (stubs/): result of a geolocation request.
 */
public interface VelveTecClientListener {
    void onGeolocationAvailable(String geolocationToken);

    void onGeolocationFailed(Error error, String detailedErrorMessage);
}
