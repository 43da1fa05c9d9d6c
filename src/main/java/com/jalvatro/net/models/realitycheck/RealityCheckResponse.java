package com.jalvatro.net.models.realitycheck;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of losses, winnings, currency and session_duration, all kept as strings exactly as
 * received, with no parsing or formatting.
 */
public class RealityCheckResponse {

    @SerializedName("losses")
    private String losses;

    @SerializedName("winnings")
    private String winnings;

    @SerializedName("currency")
    private String currency;

    @SerializedName("session_duration")
    private String session_duration;

    public String getLosses() {
        return losses;
    }

    public void setLosses(String losses) {
        this.losses = losses;
    }

    public String getWinnings() {
        return winnings;
    }

    public void setWinnings(String winnings) {
        this.winnings = winnings;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSession_duration() {
        return session_duration;
    }

    public void setSession_duration(String session_duration) {
        this.session_duration = session_duration;
    }
}
