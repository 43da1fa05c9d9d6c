package com.pribelix.android.sdk.internal.network;

/**
 * Where the SDK's server is. Production uses {@link ProductionUrls}; tests and tries hand
 * PribeLixImpl.setPribeLixUrls another one, e.g. {@code () -> "http://localhost:8080/"}, before
 * PribeLix.init.
 */
public interface PribeLixUrls {

    /**
     * @return the base URL every SDK endpoint is built on, ending with "/".
     */
    String getApiUrl();
}
