/*
 * Event value holding one url, set only by its constructor.
 */
package com.jalvatro.net.models;

public class LoadUrlEvent {
    private String url;

    public String getUrl() {
        return url;
    }

    public LoadUrlEvent(String url)
    {
        this.url = url;
    }
}
