package com.jalvatro.net.models.realitycheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "ip_status" member: sent empty in SessionRequest (null fields are not serialised) and read
 * back from RealityData with the server's action, changed flag and message.
 */
public class IpStatus {
    @Expose
    @SerializedName("action")
    private Integer action;
    @Expose
    @SerializedName("changed")
    private Boolean changed;
    @Expose
    @SerializedName("message")
    private String message;

    public Integer getAction() {
        return action;
    }

    public Boolean isChanged() {
        return changed;
    }

    public String getMessage() {
        return message;
    }
}
