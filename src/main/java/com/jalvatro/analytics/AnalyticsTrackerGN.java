/*
 * Forwards registration and deposit milestones to AppsFlyer by matching the page URLs passed to
 * sendEvent. getInstance creates one shared instance and stores the first Context it is given,
 * which is then used for preferences and event calls. onCreate starts the SDK, so it must run
 * before events can be tracked. Registration is gated by a shared-preference flag that is cleared
 * after one send. Deposit events read amounts and ids from the URL query and cookies through
 * ParserURL, and are sent only for first or subsequent deposits.
 */
package com.jalvatro.analytics;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.jalvatro.Utils;
import com.jalvatro.utils.user.log.VLog;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTrackerGN extends BaseTracker implements IAnalyticsTracker {

    private static AnalyticsTrackerGN instance;

    private Context context;

    /**
     * Only the Context from the first call is kept; later callers get the same instance with that
     * Context.
     */
    public static synchronized AnalyticsTrackerGN getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTrackerGN();
            instance.context = context;
        }
        return instance;
    }

    private AnalyticsTrackerGN() {
    }

    @Override
    public void onCreate(Activity activity) {
        // IMEI and Android ID collection are switched off on the SDK before startTracking is
        // called with the Application.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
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
        // A page ending in /login/ready/ is handled exactly like signup, so either one can emit
        // the single registration event.
        if (url.endsWith("/signup/ready/")
                || url.endsWith("/login/ready/")) {

            // The flag defaults to false, so nothing is sent unless it was written as true. It is
            // reset after sending, which gives one registration event each time the flag is set.
            if (!Utils.getSharedPreferences(context)
                    .getBoolean("com.ongame.androidwrapper.penncasino.PREFS_NEED_SEND_EVENT_REGISTRATION", false)) {
                return;
            }

            ParserURL parserURL = new ParserURL(url);

            signupAppsFlyer(url, parserURL.getLG_CU_AID());

            Utils.getSharedPreferences(context)
                    .edit()
                    .putBoolean("com.ongame.androidwrapper.penncasino.PREFS_NEED_SEND_EVENT_REGISTRATION", false)
                    .apply();
        } else if(url.endsWith("login/welcome-back/")) {
            // Welcome-back pages are only logged. The check has no leading slash, so any URL
            // ending in that text matches.
            VLog.i(getClass(), "User logged in: " + url);
        } else if (url.contains("/cashier/deposit/success/")) {
            // contains rather than endsWith lets the success path carry a query string. ParserURL
            // reads amount, currency, reference, deposit type and payment sort from that query.
            ParserURL parserURL = new ParserURL(url);

            Map<String, Object> sendParams = new HashMap<>();
            sendParams.put("af_customer_user_id", parserURL.getLG_CU_AID());
            // This is a double from getRevenueVar; it is 0.0 when amount_local is missing or not a
            // number.
            sendParams.put("af_revenue", parserURL.getRevenueVar());
            sendParams.put("af_currency", parserURL.getCurrencyCodeVar());
            sendParams.put("af_receipt_id", parserURL.getDepositRefIdVar());
            sendParams.put("af_param_1",      parserURL.getLG_SUP());
            sendParams.put("af_content_type", parserURL.getDepTypeVar());
            sendParams.put("af_param_2",      parserURL.getVipSummaryVar());
            sendParams.put("af_content_id",   parserURL.getPaymentSortVar());
            sendParams.put("af_quantity", "1");

            sendAppsflyer(url, parserURL.getDepTypeVar(), sendParams);
        }
    }


    private void sendAppsflyer(String url, String depType, Map<String, Object> sendParams) {
        // Calling equalsIgnoreCase on the constant tolerates a null dep_type. Null, like any value
        // other than 1st or Sub, sends nothing.
        if ("1st".equalsIgnoreCase(depType)
                || "Sub".equalsIgnoreCase(depType)) {
            purchaseAppsFlyer(url, sendParams);
        }
    }

    private void signupAppsFlyer(String url, String userId) {
        Map<String, Object> sendParams = new HashMap<>();
        sendParams.put("af_customer_user_id", userId); // set user id
        sendParams.put("af_registration_method", "IN_APP");// set registration method

        // The customer id is set on the SDK before the event is tracked. A missing LG_CU_AID
        // cookie makes userId null here.
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", sendParams);
        printMapInLog("AppsFlyer", "af_complete_registration", url, sendParams);
    }

    private void purchaseAppsFlyer(String url, Map<String, Object> sendParams) {
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", sendParams);
        printMapInLog("AppsFlyer", "af_purchase", url, sendParams);
    }

    @Override
    public void sendLoginEvent(String url) {

    }
}
