/*
 * Holds the five strings of a tax notice: message, button text, URL, from and session key. All of
 * them are fixed at construction except from, which alone has a setter and so can be reassigned
 * after the event is built.
 */
package com.jalvatro.events.tax_events;

public class TaxEvent {

    private String message;
    private String buttonText;
    private String url;
    private String from;
    private String mSessionKey;


    public TaxEvent(String message, String buttonText, String url, String from, String sessionKey) {
        this.message = message;
        this.buttonText = buttonText;
        this.url = url;
        this.from = from;
        mSessionKey = sessionKey;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getmSessionKey() {
        return mSessionKey;
    }

    @Override
    public String toString() {
        // Prints fields in a different order than the constructor takes them, with url before
        // buttonText; null fields appear as the text null.
        return "TaxEvent{" +
                "message='" + message + '\'' +
                ", url='" + url + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", from='" + from + '\'' +
                ", mSessionKey='" + mSessionKey + '\'' +
                '}';
    }
}
