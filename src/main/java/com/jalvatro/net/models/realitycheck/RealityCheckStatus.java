package com.jalvatro.net.models.realitycheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model holding only next_check, read from RealityData's reality_check member and kept as an
 * unparsed string.
 */
public class RealityCheckStatus {

    @Expose
    @SerializedName("next_check")
    private String nextCheck;

    public String getNextCheck() {
        return nextCheck;
    }

    public void setNextCheck(String nextCheck) {
        this.nextCheck = nextCheck;
    }
}
