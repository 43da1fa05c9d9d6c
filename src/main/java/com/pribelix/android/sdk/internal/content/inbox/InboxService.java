/*
 * Talks to the inbox backend over HTTP for the app key from Settings and a caller-given tracking
 * id. Two PUTs mark a message read or deleted without reporting back, and getInboxMessage fetches
 * one message and reports it through a handler. getInboxState syncs the message list: it sends the
 * last state hash and asks again from inside its own response callback until the server reports
 * sync is complete, merging each page into one list the caller supplies. URLs come from
 * UrlBuilder, and errors are logged under INBOX_LOG_TAG.
 */
package com.pribelix.android.sdk.internal.content.inbox;

import com.pribelix.android.sdk.inbox.InboxMessage;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpJSONResponseHandler;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.UrlBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxService {

    /**
     * Prefix for this class's log lines; a few calls below log without it.
     */
    public static final String INBOX_LOG_TAG = "PribeLix-InboxUtility: ";

    private HttpClient httpClient;
    private PayloadBuilder payloadBuilder;
    private Settings settings;
    private UrlBuilder urlBuilder;

    @Inject public InboxService(HttpClient httpClient, PayloadBuilder payloadBuilder,
                                Settings settings,
                                UrlBuilder urlBuilder) {
        this.httpClient = httpClient;
        this.payloadBuilder = payloadBuilder;
        this.settings = settings;
        this.urlBuilder = urlBuilder;
    }

    /**
     * Sends a PUT with body {"deleted": true} to the same per-message URL that
     * updateMessageReadStatus and getInboxMessage use. Nothing is returned or reported back; JSON
     * and encoding errors are only logged, and an encoding error while building the URL means no
     * request is sent.
     */
    public void deleteInboxMessage(long messageId, String trackingId) {
        try {
            String url = urlBuilder.getInboxGetMessageUrl(messageId, settings.getAppKey(), trackingId);
            JSONObject payload = new JSONObject();
            payload.put("deleted", true);
            httpClient.httpPut(url, payload, null);
        }
        catch (JSONException e) {
            Logger.e(INBOX_LOG_TAG, "JSON Error in DeleteMessage", e);
        } catch (UnsupportedEncodingException e) {
            Logger.e(INBOX_LOG_TAG, "Encoding Error in DeleteMessage", e);
        }
    }

    /**
     * Same request as deleteInboxMessage except the body is {"read": true}, so the message is
     * flagged read rather than deleted; errors are handled the same way.
     */
    public void updateMessageReadStatus(long messageId, String trackingId) {
        try {
        String url = urlBuilder.getInboxGetMessageUrl(messageId, settings.getAppKey(), trackingId);
        JSONObject payload = new JSONObject();
        payload.put("read", true);
        httpClient.httpPut(url, payload, null);
        }
        catch (JSONException e) {
            Logger.e(INBOX_LOG_TAG, "JSON Error in UpdateMessageRead", e);
        } catch (UnsupportedEncodingException e) {
            Logger.e(INBOX_LOG_TAG, "Encoding Error in UpdateMessageRead", e);
        }
    }

    /**
     * Each request carries the last state hash, and every reply's messages are merged into the
     * caller's messages list, which is the same list object in all rounds and the one passed to
     * onSuccess. Pass the starting round in count: with count 0 and a server that never reports
     * completion, requests go out with counts 0 to 21, 22 in all, before the list is returned. If
     * the URL cannot be encoded, the error is logged and the handler gets no callback.
     */
    public void getInboxState(final String tableHash, final int count, final ArrayList<JSONObject> messages, String trackingId, final GetMessagesResponseHandler responseHandler) {

        try {
            String url = urlBuilder.getInboxGetMessageUrl(settings.getAppKey(), trackingId);
            Map<Object, Object> payload = new HashMap<>();
            payload.put("stateHash", tableHash);
            // App key, tracking id and timezone are added by PayloadBuilder next to the state hash
            // the server compares against.
            payloadBuilder.insertAppKeyAndTrackingId(payload);
            payloadBuilder.insertTimezone(payload);
            httpClient.httpGet(url, payload, new HttpResponseHandler() {
                @Override
                public void onFailure(IOException e) {
                    Logger.e(INBOX_LOG_TAG, "GetState Failure", e);
                    // Send back failure
                    if (responseHandler != null) {
                        responseHandler.onFailure("Failure occurred when fetching inbox messages. Error: " + e.getMessage());
                    }
                }

                @Override
                public void onError(String data, int statusCode) {
                    // 304 is reported as success with a null list rather than the accumulated
                    // messages, so handlers must accept null.
                    if (statusCode == 304) {
                        Logger.d("No new inbox content from server");
                        if (responseHandler != null) {
                            responseHandler.onSuccess(null);
                        }
                    } else {
                        Logger.e(INBOX_LOG_TAG, "GetState Error, code: " + statusCode + ", data: "
                                + data);
                        if (responseHandler != null) {
                            responseHandler.onFailure("Error occurred while fetching inbox messages. HTTP error code: " + statusCode + ", response: " + data);
                        }
                    }
                }

                @Override
                public void onResponse(String data, int statusCode) {

                    Logger.d(INBOX_LOG_TAG, "GetState Success: " + data);
                    // Expected response fields: "state_hash", "synchronisation_complete", "notification"

                    try {
                        JSONObject response = new JSONObject(data);

                        Logger.d(INBOX_LOG_TAG, "Response String: " + response.getJSONArray("notification"));

                        // A reply without a notification array throws here and goes to onFailure;
                        // messages merged in earlier rounds stay in the caller's list.
                        JSONArray array = response.getJSONArray("notification");
                        Logger.d(INBOX_LOG_TAG, "Array Length: " + array.length());
                        // With no state_hash in the reply, the next round resends the hash just
                        // used.
                        String respTableHash = response.optString("state_hash", tableHash);

                        // A missing flag counts as complete, so a reply without it ends the loop
                        // after this page.
                        boolean syncComplete = response.optBoolean("synchronisation_complete", true);

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject message = array.getJSONObject(i);
                            Boolean messageExists = false;
                            // if the message does not already exist in the array, then add it to the array.
                            for (JSONObject tempMessage : messages) {
                                // Duplicates are found by a linear scan on id, so merging n new
                                // messages into m costs up to n times m comparisons. optLong gives
                                // 0 for a missing or non-numeric id, so id-less messages all match
                                // each other and only the first is kept.
                                if (tempMessage.optLong("id") == message.optLong("id")) {
                                    messageExists = true;
                                    break;
                                }
                            }
                            if(!messageExists) messages.add(message);
                        }

                        // do not exceed 20 repeats
                        if(syncComplete || count > 20){
                            if (responseHandler != null) {
                                responseHandler.onSuccess(messages);
                            }
                        }else{
                            // The next request starts only from inside this callback, after this
                            // reply has been merged, so rounds never overlap; the refreshed hash
                            // and count + 1 carry forward.
                            getInboxState(respTableHash, count + 1, messages, trackingId, responseHandler);
                        }

                    } catch (JSONException e) {
                        Logger.e(INBOX_LOG_TAG, "GetState Success JSON Error", e);
                        if (responseHandler != null) {
                            responseHandler.onFailure("Error occurred while reading inbox messages: " + e.getMessage());
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            Logger.e(INBOX_LOG_TAG, "GetState UnsupportedEncodingException", e);
        }
    }

    /**
     * Fetches one message and turns its JSON into an InboxMessage. An encoding failure while
     * building the URL calls onFail before anything is sent; network failures, onError responses,
     * unparsable bodies and InboxMessage construction errors each call onFail too. The handler is
     * used without a null check, so it must be non-null.
     */
    public void getInboxMessage(final long messageId, String trackingId, final GetInboxMessageResponseHandler responseHandler) {
        String url = null;
        try {
            url = urlBuilder.getInboxGetMessageUrl(messageId, settings.getAppKey(), trackingId);
        } catch (UnsupportedEncodingException e) {
            Logger.e("Could not encode tracking id:" + e);
            responseHandler.onFail();
            return;
        }
        httpClient.httpGet(url, new HttpJSONResponseHandler() {
            @Override
            public void onFailure(IOException e) {
                Logger.e(INBOX_LOG_TAG, "getInboxMessage Error", e);
                responseHandler.onFail();
            }

            @Override public void onError(String data, int statusCode) {
                Logger.e(INBOX_LOG_TAG, "getInboxMessage Error, code:" + statusCode + ": data: " + data);
                responseHandler.onFail();
            }

            @Override public void onResponse(JSONObject data) {
                Logger.d(INBOX_LOG_TAG, "getInboxMessage  Success: " + data);
                try {
                    // The InboxMessage constructor can throw JSONException on this body; that is
                    // caught and reported as onFail.
                    InboxMessage inboxMessage = new InboxMessage(data);
                    responseHandler.onSuccess(inboxMessage);
                }
                catch (JSONException e) {
                    Logger.e("Json error in parsing inbox message content response", e);
                    responseHandler.onFail();
                }
            }

            @Override
            public void onJsonException(JSONException e) {
                Logger.e(INBOX_LOG_TAG, "getInboxMessage JSONException", e);
                responseHandler.onFail();
            }
        });
    }
}
