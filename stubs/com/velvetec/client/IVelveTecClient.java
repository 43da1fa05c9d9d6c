package com.velvetec.client;

/**
 * Stand-in (stubs/): the client's type, holding the kinds of location service it reports.
 */
public interface IVelveTecClient {
    enum LocationServiceType {
        GPS_LOCATION,
        WIFI_AND_MOBILE_NETWORK_LOCATION
    }
}
