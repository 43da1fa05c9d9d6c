/*
 * Persists three values in the app's shared preferences: a btag string, a first-start flag and a
 * btag-loaded flag. Each save uses apply, so the write reaches disk asynchronously while later
 * reads in the same process already see the new value.
 */
package com.jalvatro.utils.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvatro.Utils;

public class AFUtils {

    //btag
    private static final String PREFS_AF_SUB4 = "com.ongame.androidwrapper.penncasino.PREFS_AF_SUB4";
    private static final String PREFS_FIRST_START = "com.ongame.androidwrapper.penncasino.PREFS_FIRST_START";
    private static final String PREFS_AF_BTAG_WAS_LOADED = "com.ongame.androidwrapper.penncasino.PREFS_AF_BTAG_WAS_LOADED";

    public static String getBtag(Context context) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        // Returns null until saveBtag has been called.
        return preferences.getString(PREFS_AF_SUB4, null);
    }

    public static void saveBtag(Context context, String btagValue) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        preferences.edit().putString(PREFS_AF_SUB4, btagValue).apply();
    }

    public static boolean isFirstStart(Context context) {//btag
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        // Defaults to true, so only saveFirstStart, which writes false, makes this return false;
        // nothing here sets it back.
        return preferences.getBoolean(PREFS_FIRST_START, true);
    }

    public static void saveFirstStart(Context context) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        preferences.edit().putBoolean(PREFS_FIRST_START, false).apply();
    }

    public static boolean isBtagLoaded(Context context) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        // Defaults to false until saveBtagLoaded writes true.
        return preferences.getBoolean(PREFS_AF_BTAG_WAS_LOADED, false);
    }

    public static void saveBtagLoaded(Context context) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        preferences.edit().putBoolean(PREFS_AF_BTAG_WAS_LOADED, true).apply();
    }
}
