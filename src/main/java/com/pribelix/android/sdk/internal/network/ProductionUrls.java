/*
 * Returns a fixed HTTPS base URL that already ends in the "/" that UrlBuilder expects.
 */
package com.pribelix.android.sdk.internal.network;

/**
 * The SDK's production server.
 */
public class ProductionUrls implements PribeLixUrls {

    @Override
    public String getApiUrl() {
        return "https://api.pribelix.com/";
    }
}
