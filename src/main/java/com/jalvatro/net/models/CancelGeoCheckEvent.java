/*
 * Event value holding one url, set only by its constructor.
 */
package com.jalvatro.net.models;

public class CancelGeoCheckEvent {
    private String url;

    public String getUrl() {
        return url;
    }

    public CancelGeoCheckEvent(String url)
    {
        this.url = url;
    }
}
