/*
 * Receives Firebase pushes and token refreshes. onMessageReceived drops uninstall-tracking
 * messages and copies data messages that contain key "p" into a Bundle for showNotification.
 * showNotification parses that Bundle into PushData through parsePushData and picks one of four
 * paths: a plain message when there is no url, a browser intent when external is true, a reload
 * broadcast when alwaysDisplay is true, otherwise an activity that loads the url. onNewToken
 * passes the token to uninstall tracking and the token registry, stores it in default preferences,
 * resubscribes to the default topics and ends with a local broadcast.
 */
package com.zalnovex;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import notification.NotificationHelper;
import notification.PushData;

import registration.TokenRegistry;

import timber.log.Timber;

public class CasinoFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * A "p" value must be longer than this: "abcdef" (6 characters) is stored as the hash, while
     * "abcde" (5) is only logged.
     */
    private static final Integer minPayloadLength = 5;
    private static final String TOPIC_GLOBAL = "global";
    /**
     * Topics subscribed again after every new token; at present only the global topic.
     */
    private static final String[] defaultTopics = new String[]{TOPIC_GLOBAL};

    /**
     * Callback given to the token registry; it logs only when the registry reports true, and false
     * is silent.
     */
    private static void logTokenReceived(boolean tokenRefreshed) {
        if (tokenRefreshed) {
            Timber.d("Token received");
        }
    }

    private void showNotification(Bundle data) {
        PushData pushData = parsePushData(data);

        NotificationHelper notificationHelper = NotificationHelper.getInstance();

        // With no url, the helper receives a null PendingIntent.
        if (TextUtils.isEmpty(pushData.getUrl())) {
            Timber.d("Show notification as message%s", pushData.toString());
            notificationHelper.showNotification(this, data, pushData, null);
        } else {

            // show external with browser
            if (pushData.getExternal() != null && pushData.getExternal()) {
                Intent browserIntent = notificationHelper.createBrowserIntent(pushData);
                if (data != null) {
                    browserIntent.putExtras(data);
                }
                // FLAG_IMMUTABLE exists from API 23 (M) on; older versions use
                // FLAG_UPDATE_CURRENT, so a matching existing PendingIntent takes the newest
                // extras.
                int flag;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    flag = PendingIntent.FLAG_UPDATE_CURRENT;
                } else {
                    flag = PendingIntent.FLAG_IMMUTABLE;
                }
                // Request code 0: a later notification for the same url reuses this PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, browserIntent, flag);
                notificationHelper.showNotification(this, data, pushData, pendingIntent);
                Timber.d("Show notification in browser : %s", pushData.toString());

                // show internal: reload the app with the url
            } else if (pushData.getAlwaysDisplay() != null && pushData.getAlwaysDisplay()) {
                // The reload path fires a broadcast, not an activity.
                Intent intentUniqueFromUTCTime = notificationHelper.createReloadIntent(this, pushData);
                if (data != null) {
                    intentUniqueFromUTCTime.putExtras(data);
                }
                PendingIntent pending;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The cast keeps only the low 32 bits of the millisecond time, so the value
                    // may be negative or wrap around; it only needs to differ from the last push's
                    // request code.
                    pending = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), intentUniqueFromUTCTime, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pending = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), intentUniqueFromUTCTime, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                Timber.d("Show notification to reload app with url %s", pushData.toString());
                notificationHelper.showNotification(this, data, pushData, pending);
            } else {
                Intent contentIntent = notificationHelper.createContentIntent(this, pushData);
                if (data != null) {
                    contentIntent.putExtras(data);
                }
                int flag;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    flag = PendingIntent.FLAG_UPDATE_CURRENT;
                } else {
                    flag = PendingIntent.FLAG_IMMUTABLE;
                }
                // Current time as request code, as for the reload branch, keeps each push's
                // PendingIntent with its own extras.
                PendingIntent contentIntentPending = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                        contentIntent, flag);
                Timber.d("Show notification as message. After click we will load url %s", pushData.toString());
                notificationHelper.showNotification(this, data, pushData, contentIntentPending);
            }
        }
    }

    private PushData parsePushData(Bundle data) {
        PushData pushData = new PushData();
        // A null Bundle would throw here; onMessageReceived always passes a freshly built one.
        Iterator<String> iterator = data.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            // An exception on one key is logged and the loop moves on to the next key, leaving
            // that field unset.
            try {
                // This branch has no continue, so a stored "p" key also falls through to the end
                // and is logged as unidentified.
                if (key.compareToIgnoreCase("p") == 0 && !TextUtils.isEmpty(data.getString(key))) {
                    String payload = data.getString(key);
                    if (TextUtils.isEmpty(payload) || payload.length() <= minPayloadLength) {
                        Timber.d("Error p not valid or empty");
                    } else {
                        pushData.setPHash(payload);
                        Timber.d("p : " + pushData.getPHash());
                    }
                }

                if (key.compareToIgnoreCase("payload") == 0 && !TextUtils.isEmpty(data.getString(key))) {
                    pushData.setPayload(data.getString(key));
                    Timber.d("payload : " + pushData.getPayload());
                    // Each matched key jumps to the next key, which keeps it out of the
                    // unidentified log.
                    continue;
                }
                if (key.compareToIgnoreCase("url") == 0 && !TextUtils.isEmpty(data.getString(key))) {
                    pushData.setUrl(data.getString(key));
                    Timber.d("url : " + pushData.getUrl());
                    continue;
                }
                if (key.compareToIgnoreCase("alwaysDisplay") == 0 && !TextUtils.isEmpty(data.getString(key))) {
                    pushData.setAlwaysDisplay(data.getString(key));
                    Timber.d("alwaysDisplay : " + pushData.getAlwaysDisplay());
                    continue;
                }
                if (key.compareToIgnoreCase("external") == 0 && !TextUtils.isEmpty(data.getString(key))) {
                    pushData.setExternal(data.getString(key));
                    Timber.d("external : " + pushData.getExternal());
                    continue;
                }
                if (key.compareToIgnoreCase("push_title") == 0 && !TextUtils.isEmpty(data.getString(key))) {
                    pushData.setPushTitle(data.getString(key));
                    Timber.d("push_title : " + pushData.getPushTitle());
                    continue;
                }
                Timber.d("Unidentified attribute in push : %s", key);
            } catch (Exception e) {
                Timber.e("Error while parsing push result with KEY : %s", key);
            }
        }
        return pushData;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // A null message is ignored.
        if(message == null)
            return;
        Timber.d("onMessageReceived  from : %s", message.toString());

        // Pushes with this key are silent uninstall-tracking probes and never produce a
        // notification.
        if (message.getData().containsKey("af-uinstall-tracking")) {
            return;
        }

        // The notification part is only logged; a message without a "p" data key shows nothing
        // from this service.
        if (message.getNotification() != null) {
            Timber.d("Notification Body: %s", message.getNotification().getBody());
        }

        if (message.getData().containsKey("p")) {
            if (message.getData().size() > 0) {
                Timber.d("Data Payload: %s", message.getData().toString());
                try {
                    Map<String, String> params = message.getData();
                    // The map becomes a Bundle because parsePushData reads Bundle keys and the
                    // same Bundle is attached as extras to whichever intent is built.
                    Bundle iDataBundle = new Bundle();
                    Iterator<Map.Entry<String,String>> iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        iDataBundle.putString(entry.getKey(),entry.getValue());
                    }

                    showNotification(iDataBundle);

                } catch (Exception e) {
                    // Any failure while building or showing the notification is logged, and that
                    // push is dropped.
                    Timber.e("Exception: %s", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The attribution library gets the token first, before registry or preference work.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);

        // The registry's outcome reaches only logTokenReceived and does not change the stored
        // flags.
        TokenRegistry.getRegistry().register(token,x->logTokenReceived(x));

        try {
            // The sent flag is set to true before subscribing; if anything in this block throws,
            // it is reset to false, while the token string already written stays.
            mPrefs.edit().putBoolean("com.ongame.androidwrapper.penncasinosentTokenToServer", true).apply();
            mPrefs.edit().putString("com.ongame.androidwrapper.penncasinoregistrationToken", token).apply();

            subscribeToDefaultTopics(token);
        } catch (Exception e) {
            e.printStackTrace();
            mPrefs.edit().putBoolean("com.ongame.androidwrapper.penncasinosentTokenToServer", false).apply();
        }

        // Sent whether or not the block succeeded, and only within this app's process, so
        // listeners must read the sent flag to learn the outcome.
        Intent registrationComplete = new Intent("com.ongame.androidwrapper.penncasinoregistrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void subscribeToDefaultTopics(String token) {
        // Subscribes to the default topics again after each new token
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        for ( String topic : defaultTopics) {
            // subscribeToTopic returns a Task that is not awaited, so a failed subscription does
            // not reach the catch in onNewToken.
            instance.subscribeToTopic(topic);
        }
    }
}
