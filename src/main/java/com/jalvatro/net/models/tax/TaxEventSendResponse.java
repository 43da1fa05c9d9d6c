/*
 * Envelope with the same status and data layout as TaxEventCheckResponse, but its data holds only
 * the updated flag.
 */
package com.jalvatro.net.models.tax;

import com.google.gson.annotations.SerializedName;

public class TaxEventSendResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("data")
    TaxEventSendData DataObject;

    public int getStatus() {
        return status;
    }

    public TaxEventSendData getData() {
        return DataObject;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(TaxEventSendData data) {
        DataObject = data;
    }

    @Override
    public String toString() {
        // TaxEventSendData does not override toString, so the data part prints as class name and
        // hash, never the updated value.
        return "TaxEventSendResponse{" +
                "status=" + status +
                ", DataObject=" + DataObject +
                '}';
    }
}
