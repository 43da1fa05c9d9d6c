package com.pribelix.android.sdk.internal.content.interstitial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An interstitial as the server sends it: {"html", "content", "phash", "show_close", "closeable"};
 * only the HTML is required, and the close button and closing are allowed unless set false.
 */
public class InterstitialMessage {

    private final String htmlContent;
    private final String messageContent;
    private final String phash;
    private final boolean showClose;
    private final boolean closeable;

    public InterstitialMessage(JSONObject message) throws JSONException {
        // A missing "html" throws, so no message exists without its HTML.
        this.htmlContent = message.getString("html");
        // Absent fields become empty strings, not null.
        this.messageContent = message.optString("content");
        this.phash = message.optString("phash");
        // Absent flags read true: only an explicit false hides the close button or prevents
        // closing.
        this.showClose = message.optBoolean("show_close", true);
        this.closeable = message.optBoolean("closeable", true);
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getPhash() {
        return phash;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public boolean isCloseable() {
        return closeable;
    }
}
