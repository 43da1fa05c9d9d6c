package com.jalvatro;

/**
 * App-wide values.
 */
public class Constants {

    /**
     * Default buffer in milliseconds taken off the server's time to live, so the next geo check
     * runs before the last one expires.
     */
    public static final long TIME_GAP_FOR_GEO_CHECK = 30000L;
}
