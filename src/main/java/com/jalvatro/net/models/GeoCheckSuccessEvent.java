/*
 * Event value whose url is final, fixed at construction and only readable.
 */
package com.jalvatro.net.models;

public class GeoCheckSuccessEvent {
    private final String url;

    public GeoCheckSuccessEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
