/*
 * Contract every tracker implements: five Activity lifecycle callbacks, plus two entry points that
 * receive visited page URLs.
 */
package com.jalvatro.analytics;

import android.app.Activity;

public interface IAnalyticsTracker {

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void sendEvent(String url);

    void sendLoginEvent(String url);
}
