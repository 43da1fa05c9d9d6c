package com.jalvatro;

import com.jalvatro.net.LinksDatabase;

/**
 * App-wide values.
 */
public class Constants {

    /**
     * Default buffer in milliseconds taken off the server's time to live, so the next geo check
     * runs before the last one expires.
     */
    public static final long TIME_GAP_FOR_GEO_CHECK = 30000L;

    /**
     * Where the geo licence and geo check requests are posted. A setting, so tests and tries point
     * it at this machine.
     */
    public static String GEO_SERVER_URL = LinksDatabase.WEB_SITE_DOMEN + LinksDatabase.RequestingSuffixes.SERVER_REQUEST;
}
