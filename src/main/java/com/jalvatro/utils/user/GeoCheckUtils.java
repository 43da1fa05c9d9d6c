/*
 * Stores a time buffer in shared preferences, taking seconds on save and returning milliseconds on
 * read.
 */
package com.jalvatro.utils.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvatro.Constants;
import com.jalvatro.Utils;

import java.util.concurrent.TimeUnit;

public class GeoCheckUtils {


    private static final String TIME_BUFFER_GEO_CHECK = "com.ongame.androidwrapper.penncasino.TIME_BUFFER_GEO_CHECK";

    public static long getBuffer(Context context) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        //set default TIME_GAP_FOR_GEO_CHECK
        long value = preferences.getLong(TIME_BUFFER_GEO_CHECK, Constants.TIME_GAP_FOR_GEO_CHECK);
        // A negative stored value also yields the default, e.g. saveBuffer(-5) stores -5000, which
        // reads back as TIME_GAP_FOR_GEO_CHECK.
        return value >= 0 ? value : Constants.TIME_GAP_FOR_GEO_CHECK;
    }

    public static void saveBuffer(Context context, int buffer) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        // Seconds become milliseconds here, e.g. 30 is stored as 30000.
        preferences.edit().putLong(TIME_BUFFER_GEO_CHECK, TimeUnit.SECONDS.toMillis(buffer)).apply();
    }


}
