/*
 * Keeps the server's record of this device's push token in step with the user's notification
 * settings. registerDeviceToken stores the token, reads the current settings from
 * NotificationCentre and posts them. It saves them as the last registered settings only in the
 * success callback. didNotificationSettingsChange compares against that saved copy, so
 * registerDeviceIfNotificationSettingsHaveChanged re-registers only after a change. unregisterUser
 * clears the stored token before it posts, and Answer turns HTTP outcomes into log lines and
 * handler calls.
 */
package com.pribelix.android.sdk.internal.notification;

import com.pribelix.android.sdk.callbacks.RegisterDeviceTokenResponseHandler;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device's push token, with the user's notification settings, for the current
 * tracking id, and unregisters it.
 */
public class RemoteNotificationService {

    private final Settings settings;
    private final HttpClient httpClient;
    private final UrlBuilder urlBuilder;
    private final PayloadBuilder payloadBuilder;
    private final NotificationCentre notificationCentre;

    @Inject
    public RemoteNotificationService(Settings settings,
                                     HttpClient httpClient,
                                     UrlBuilder urlBuilder,
                                     PayloadBuilder payloadBuilder,
                                     NotificationCentre notificationCentre) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.urlBuilder = urlBuilder;
        this.payloadBuilder = payloadBuilder;
        this.notificationCentre = notificationCentre;
    }

    /**
     * Stores the token and sends it; the notification settings sent are saved once the server
     * accepts them.
     */
    public void registerDeviceToken(String token, final RegisterDeviceTokenResponseHandler handler) {
        // The token is rejected before anything is stored, so an empty token never overwrites the
        // saved one and no request goes out.
        if (token == null || token.isEmpty()) {
            Logger.e("PribeLix: cannot register an empty device token.");
            if (handler != null) {
                handler.onFailure("The device token was empty.");
            }
            return;
        }
        // The token is stored before the request, so it is kept even if the post later fails or
        // the payload can't be built.
        settings.setDeviceToken(token);
        // The settings are read once and reused in the callback, so the settings saved are exactly
        // the ones sent, even if the user changes them while the request is in flight.
        final NotificationSettings notificationSettings = notificationCentre.getNotificationSettings();
        try {
            // The token and the three settings are added to the base payload as strings such as
            // "enabled" or "high".
            JSONObject payload = payloadBuilder.constructBasePayload();
            payload.put("device_token", token);
            payload.put("notifications", notificationSettings.getNotifications().toString());
            payload.put("sound", notificationSettings.getSound().toString());
            payload.put("importance", notificationSettings.getImportance().toString());
            httpClient.httpPost(urlBuilder.getRegisterDeviceUrl(), payload, new Answer(handler, "Registering the device token") {
                @Override
                public void onResponse(String responseBody, int httpStatusCode) {
                    // The settings are saved before the handler is told, so a handler that checks
                    // didNotificationSettingsChange sees the new state. Errors and failures skip
                    // this step, so a later registerDeviceIfNotificationSettingsHaveChanged sends
                    // again.
                    notificationCentre.saveNotificationSettings(notificationSettings);
                    super.onResponse(responseBody, httpStatusCode);
                }
            });
        } catch (JSONException e) {
            Logger.e("PribeLix: could not build the device registration payload", e);
            if (handler != null) {
                handler.onFailure(e.getMessage());
            }
        }
    }

    /**
     * Stops pushes to this device: the stored token is dropped and the server told.
     */
    public void unregisterUser(RegisterDeviceTokenResponseHandler handler) {
        // The token is read and then cleared before sending, so the stored token is empty even if
        // the request fails. An empty stored token makes
        // registerDeviceIfNotificationSettingsHaveChanged return false.
        String token = settings.getDeviceToken();
        settings.setDeviceToken("");
        try {
            JSONObject payload = payloadBuilder.constructBasePayload();
            payload.put("device_token", token);
            httpClient.httpPost(urlBuilder.getUnregisterDeviceUrl(), payload, new Answer(handler, "Unregistering the device"));
        } catch (JSONException e) {
            // Unlike registerDeviceToken, a payload error here is only logged; the handler is not
            // called.
            Logger.e("PribeLix: could not build the unregister payload", e);
        }
    }

    /**
     * @return whether the user's notification settings differ from those last registered.
     */
    public boolean didNotificationSettingsChange() {
        return !notificationCentre.getNotificationSettings().equals(notificationCentre.getSavedNotificationSettings());
    }

    /**
     * Registers the stored token again when the settings changed.
     *
     * @return whether a registration was sent, and so whether the handler will hear back.
     */
    public boolean registerDeviceIfNotificationSettingsHaveChanged(RegisterDeviceTokenResponseHandler handler) {
        String token = settings.getDeviceToken();
        // An empty token means nothing is registered to refresh, so the settings comparison is
        // skipped.
        if (token.isEmpty() || !didNotificationSettingsChange()) {
            return false;
        }
        Logger.i("PribeLix: notification settings changed, registering the device again.");
        registerDeviceToken(token, handler);
        return true;
    }

    /**
     * Adapts HttpClient callbacks to the public handler. The what field names the operation in log
     * lines and errors, for example "Registering the device token failed with code 500: ...".
     */
    private static class Answer implements HttpResponseHandler {
        private final RegisterDeviceTokenResponseHandler handler;
        private final String what;

        Answer(RegisterDeviceTokenResponseHandler handler, String what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onResponse(String responseBody, int httpStatusCode) {
            Logger.d("PribeLix: " + what + " succeeded.");
            if (handler != null) {
                handler.onSuccess();
            }
        }

        @Override
        public void onError(String responseBody, int httpStatusCode) {
            fail(what + " failed with code " + httpStatusCode + ": " + responseBody);
        }

        @Override
        public void onFailure(IOException e) {
            fail(what + " failed: " + e.getMessage());
        }

        /**
         * Both error paths share this method, so each outcome logs once and calls onFailure once.
         * With a null handler, only the log line is written.
         */
        private void fail(String error) {
            Logger.e("PribeLix: " + error);
            if (handler != null) {
                handler.onFailure(error);
            }
        }
    }
}
