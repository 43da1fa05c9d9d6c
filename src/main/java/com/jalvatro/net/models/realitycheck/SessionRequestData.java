/*
 * Outer body that nests one SessionRequest under session_request; if that inner object is null,
 * Gson by default writes {} for the whole body.
 */
package com.jalvatro.net.models.realitycheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionRequestData {
    @Expose
    @SerializedName("session_request")
    private SessionRequest sessionRequest;

    public SessionRequest getSessionRequest() {
        return sessionRequest;
    }

    public void setSessionRequest(SessionRequest sessionRequest) {
        this.sessionRequest = sessionRequest;
    }
}
