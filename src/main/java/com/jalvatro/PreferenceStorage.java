package com.jalvatro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.HttpCookie;
import java.util.List;

/**
 * Класс обертка для доступа к Preference для хранения куки на стороне Android
 * Singleton реализация
 */
public class PreferenceStorage {

    private static PreferenceStorage instance;

    /**
     * Private constructor for singleton pattern
     */
    private PreferenceStorage() {

    }

    /**
     * Singleton реализация
     */
    public static synchronized PreferenceStorage getInstance() {
        // Return the instance
        if (instance == null) {
            instance = new PreferenceStorage();
        }
        return instance;
    }

    /**
     * Stores only the value of the named cookie. If that cookie is missing from the list, the
     * value stored is whatever getCookieValue returns for it.
     */
    public void saveCookie(Context context, String cookieName, List<HttpCookie> cookies) {
        String value = Utils.getCookieValue(cookieName, cookies);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(cookieName, value).apply();
    }

    public String getSavedCookieValue(Context context, String cookieName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(cookieName, null);
    }

}
