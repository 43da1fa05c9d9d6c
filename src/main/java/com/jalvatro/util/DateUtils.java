/*
 * Gives callers the device's localized date pattern for a Context, or a fixed date-and-time
 * pattern when the localized one is empty.
 */
package com.jalvatro.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;

public class DateUtils {

    public static final String LOG = DateUtils.class.getSimpleName();

    public static String getCurrentDatePattern(Context context) {
        String currentPattern = ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern();
        // Null or empty both take the fallback.
        if (TextUtils.isEmpty(currentPattern)) {
            currentPattern = "yyyy-MM-dd HH:mm:ss.SSS";
        }
        return currentPattern;
    }

}
