/*
 * Static wrappers over android.util.Log; the forms without a tag use the PribeLix tag, and the
 * others pass the caller's tag through.
 */
package com.pribelix.android.sdk.internal.log;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under the "PribeLix" tag, or under the caller's tag
 * when one is given.
 */
public final class Logger {

    public static final String TAG = "PribeLix";

    /**
     * Not instantiable; every member is static.
     */
    private Logger() {
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    /**
     * Info and warning have no tag or throwable overloads.
     */
    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The throwable is passed on so that logcat prints its stack trace.
     */
    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
