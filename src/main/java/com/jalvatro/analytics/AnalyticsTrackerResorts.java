/*
 * Inspects page URLs for registration and deposit milestones, and holds helpers that turn such
 * data into Branch and Facebook events. getInstance makes one shared instance and keeps the first
 * Context it receives. sendEvent drops empty URLs and lets signup and login pages through only
 * while a shared-preference flag is set, then clears that flag. It builds a ParserURL for those
 * pages and for deposit success pages, which also switches on cookie acceptance in CookieManager.
 * The helpers branch on the deposit type, fill Branch or Facebook events from Bundle values, and
 * mirror what they send into the log via printMapInLog.
 */
package com.jalvatro.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.jalvatro.Utils;
import com.jalvatro.utils.user.log.VLog;

import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.CurrencyType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTrackerResorts extends BaseTracker implements IAnalyticsTracker {

    private static AnalyticsTrackerResorts instance;

    private Context context;

    private AppEventsLogger loggerFB;
    private Bundle fbParameters;
    private Bundle tuneParameters;

    /**
     * Only the Context from the first call is stored; later calls return the same instance
     * unchanged.
     */
    public static synchronized AnalyticsTrackerResorts getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTrackerResorts();
            instance.context = context;
        }
        return instance;
    }

    private AnalyticsTrackerResorts() {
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
        // TextUtils.isEmpty covers both null and "", so the endsWith checks below never see null.
        if (TextUtils.isEmpty(url)) {
            VLog.e(getClass(), "Error! Url is empty. Url is: >" + url + "<");
            return;
        }
        if (url.endsWith("/signup/ready/")
                || url.endsWith("/login/ready/")) {

            // The flag defaults to false, and it is written back as false once this branch runs. A
            // signup or login page therefore passes here once per time the flag is set.
            if (!Utils.getSharedPreferences(context)
                    .getBoolean("com.ongame.androidwrapper.penncasino.PREFS_NEED_SEND_EVENT_REGISTRATION", false)) {
                return;
            }

            // Constructing ParserURL turns on cookie acceptance in CookieManager and reads the
            // cookies stored for this URL.
            new ParserURL(url);

            Utils.getSharedPreferences(context)
                    .edit()
                    .putBoolean("com.ongame.androidwrapper.penncasino.PREFS_NEED_SEND_EVENT_REGISTRATION", false)
                    .apply();
        } else if (url.contains("/cashier/deposit/success/")) {

            new ParserURL(url);
        }
    }

    /**
     * Only a deposit type of 1st, in any letter case, reaches purchaseTune. Sub, any other value
     * and null end here without an event.
     */
    private void sendTune(String url, String depType, Bundle evValues) {
        if ("1st".equalsIgnoreCase(depType)) {
            purchaseTune(url, evValues);
        } else if ("Sub".equalsIgnoreCase(depType)) {
        }
    }

    /**
     * As with the Branch path, only 1st leads to purchaseFB, and the revenue is passed on
     * unchanged.
     */
    private void sendFB(String url, String depType, double revenue) {
        if ("1st".equalsIgnoreCase(depType)) {
            purchaseFB(url, revenue);
        } else if ("Sub".equalsIgnoreCase(depType)) {
        }
    }

    private void signupTune(String url, String lg_sup, String userId) {
        // The identity is set on Branch before the registration event is logged, and the user id
        // is reused as the transaction id.
        Branch branch = Branch.getInstance();
        branch.setIdentity(userId);
        BranchEvent evR = new BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION);

        evR.setTransactionID(userId).
                setDescription("User created an account").
                addCustomDataProperty("userId", userId).
                addCustomDataProperty("withAttribute1(LG_SUP)", lg_sup);
        evR.logEvent(context);

        // The map repeats the custom properties so that printMapInLog shows what was attached to
        // the event.
        Map<String, Object> sendParams = new HashMap<>();
        sendParams.put("userId", userId);
        sendParams.put("withAttribute1(LG_SUP)", lg_sup);
        printMapInLog("Tune", "registration", url, sendParams);
    }

    private void signupFB(String url, String userId) {
        // fbParameters is written in place, so these keys remain in the shared Bundle for later
        // Facebook calls that pass it.
        fbParameters.putString("EVENT_PARAM_USERID_CUSTOM", userId);
        fbParameters.putString("fb_registration_method", "IN_APP");
        loggerFB.logEvent("fb_mobile_complete_registration", fbParameters);

        Map<String, Object> sendParams = new HashMap<>();
        sendParams.put("EVENT_PARAM_USERID_CUSTOM", userId);
        sendParams.put("fb_registration_method", "IN_APP");
        printMapInLog("Facebook", "fb_mobile_complete_registration", url, sendParams);
    }

    private void purchaseTune(String url, Bundle evValues) {
        Branch branch = Branch.getInstance();
        branch.setIdentity(tuneParameters.getString("TUNE_EVENT_PARAM_USERID_CUSTOM"));
        BranchEvent evR = new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE);
        // CurrencyType.getValue maps the stored currency code to Branch's currency type.
        // Bundle.getDouble yields 0.0 when the revenue key is absent.
        evR.setCurrency( CurrencyType.getValue(evValues.getString("TUNE_EVENT_PARAM_CURRENCY_CODE")))
                .setRevenue(evValues.getDouble("TUNE_EVENT_PARAM_REVENUE"))
                .addCustomDataProperty("withAdvertiserRefId", evValues.getString("TUNE_EVENT_PARAM_ADV_REF_ID"))
                .addCustomDataProperty("withAttribute1(LG_SUP)", evValues.getString("TUNE_EVENT_PARAM_ATTR_1"))
                .addCustomDataProperty("withAttribute2(vipSummaryVar)", evValues.getString("TUNE_EVENT_PARAM_ATTR_2"))
                .addCustomDataProperty("withAttribute3(depTypeVar)", evValues.getString("TUNE_EVENT_PARAM_ATTR_3"))
                .addCustomDataProperty("withAttribute4(paymentSortVar)", evValues.getString("TUNE_EVENT_PARAM_ATTR_4"))
                .addCustomDataProperty("LG_INF", evValues.getString("TUNE_EVENT_PARAM_ATTR_1"));
        evR.logEvent(context);

        Map<String, Object> sendParams = new HashMap<>();
        sendParams.put("UserId", tuneParameters.getString("TUNE_EVENT_PARAM_USERID_CUSTOM"));
        sendParams.put("withRevenue", evValues.getString("TUNE_EVENT_PARAM_REVENUE"));
        sendParams.put("withCurrencyCode", evValues.getString("TUNE_EVENT_PARAM_CURRENCY_CODE"));
        sendParams.put("withAdvertiserRefId", evValues.getString("TUNE_EVENT_PARAM_ADV_REF_ID"));
        sendParams.put("withAttribute1(LG_SUP)", evValues.getString("TUNE_EVENT_PARAM_ATTR_1"));
        sendParams.put("withAttribute2(vipSummaryVar)", evValues.getString("TUNE_EVENT_PARAM_ATTR_2"));
        sendParams.put("withAttribute3(depTypeVar)", evValues.getString("TUNE_EVENT_PARAM_ATTR_3"));
        sendParams.put("withAttribute4(paymentSortVar)", evValues.getString("TUNE_EVENT_PARAM_ATTR_4"));
        sendParams.put("LG_INF", evValues.getString("TUNE_EVENT_PARAM_ATTR_1"));
        printMapInLog("Tune", "purchase", url, sendParams);
    }


    private void purchaseFB(String url, double revenue) {
        Currency currency = null;
        try {
            // Currency.getInstance throws for a null or unknown code. The exception is logged, and
            // the purchase is still logged with a null currency.
            currency = Currency.getInstance(fbParameters.getString("fb_currency"));
        } catch (Exception e) {
            VLog.e(getClass(), "Can`t get currency form value : " + fbParameters.getString("fb_currency"));
        }
        // BigDecimal.valueOf goes through the double's string form, so a revenue of 12.5 is sent
        // as exactly 12.5.
        loggerFB.logPurchase(BigDecimal.valueOf(revenue), currency, fbParameters);

        Map<String, Object> sendParams = new HashMap<>();
        sendParams.put("UserId", fbParameters.getString("EVENT_PARAM_USERID_CUSTOM"));
        sendParams.put("valueToSum", revenue);
        sendParams.put("fb_currency", fbParameters.getString("fb_currency"));
        sendParams.put("EVENT_PARAM_DEPREF_CUSTOM", fbParameters.getString("EVENT_PARAM_DEPREF_CUSTOM"));
        sendParams.put("EVENT_PARAM_SESSION_TYPE_CUSTOM", fbParameters.getString("EVENT_PARAM_SESSION_TYPE_CUSTOM"));
        sendParams.put("fb_content_type", fbParameters.getString("fb_content_type"));
        sendParams.put("EVENT_PARAM_VIPSUMMARY_CUSTOM", fbParameters.getString("EVENT_PARAM_VIPSUMMARY_CUSTOM"));
        sendParams.put("fb_content_id", fbParameters.getString("fb_content_id"));
        sendParams.put("fb_num_items", fbParameters.getString("fb_num_items"));

        printMapInLog("facebook_purchase", "EVENT_PARAM_USERID_CUSTOM", url, sendParams);
    }

    @Override
    public void sendLoginEvent(String url) {

    }
}
