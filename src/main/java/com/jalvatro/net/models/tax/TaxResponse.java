/*
 * Envelope whose data is a RealityData, so one reply carries tax event, reality check and IP
 * status together, while status reads as 0 when absent.
 */
package com.jalvatro.net.models.tax;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalvatro.net.models.realitycheck.RealityData;

public class TaxResponse {
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("data")
    private RealityData data;

    @Override
    public String toString() {
        // RealityData's toString omits the reality check, so that section never appears in this
        // output either.
        return "TaxResponse{" +
                "data=" + data +
                ", status=" + status +
                '}';
    }

    public int getStatus() {
        return status;
    }

    public RealityData getData() {
        return data;
    }

    public void setData(RealityData data) {
        this.data = data;
    }
}
