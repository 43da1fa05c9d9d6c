/*
 * Sends the user id from the LG_CU_AID cookie to the PribeLix SDK whenever the page URL marks a
 * finished signup or login. No shared-preference flag gates this, so every matching page sets the
 * id again. Only the first Context passed to getInstance is stored.
 */
package com.jalvatro.analytics;

import android.app.Activity;
import android.content.Context;

import com.jalvatro.utils.user.log.VLog;
import com.pribelix.android.sdk.PribeLix;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that hands the logged-in user id to PribeLix as its tracking id.
 */
public class PribeLixTracker extends BaseTracker implements IAnalyticsTracker {

    private static PribeLixTracker instance;

    private Context context;

    public static synchronized PribeLixTracker getInstance(Context context) {
        if (instance == null) {
            instance = new PribeLixTracker();
            instance.context = context;
        }
        return instance;
    }

    private PribeLixTracker() {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void sendEvent(String url) {
        VLog.i(getClass(), "Check url to send event: " + url);
        // url must not be null. The welcome-back check has no leading slash, so any URL ending in
        // that text matches as well.
        if (url.endsWith("/signup/ready/")
                || url.endsWith("/login/ready/")
                || url.endsWith("login/welcome-back/")) {
            VLog.i(getClass(), "Send user id to OL: " + url);
            ParserURL parserURL = new ParserURL(url);
            sendUserIDtoOL(url, "LOGIN",
                           parserURL.getLG_CU_AID());
        }
    }

    @Override
    public void sendLoginEvent(String url) {

    }

    private void sendUserIDtoOL(String url, String eventName, String user_id_param) {
        // When the LG_CU_AID cookie is missing, null is passed as the tracking id and logged as
        // such.
        PribeLix.getInstance()
                   .setTrackingID(user_id_param);
        Map<String, Object> sendParams = new HashMap<>();
        sendParams.put("trackingID", user_id_param);
        printMapInLog("OhterLevels", eventName, url, sendParams);
    }
}
