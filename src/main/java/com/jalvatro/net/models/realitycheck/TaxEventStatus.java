package com.jalvatro.net.models.realitycheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "tax_event_status" member: sent empty in SessionRequest (null fields are not serialised) and
 * read back from RealityData with the lock flag, message, button, relative url and delay in seconds.
 */
public class TaxEventStatus {
    @Expose
    @SerializedName("locked")
    private Boolean locked;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("button")
    private String button;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("delay")
    private Integer delay;

    public Boolean getLocked() {
        return locked;
    }

    public String getMessage() {
        return message;
    }

    public String getButton() {
        return button;
    }

    public String getUrl() {
        return url;
    }

    public Integer getDelay() {
        return delay;
    }
}
