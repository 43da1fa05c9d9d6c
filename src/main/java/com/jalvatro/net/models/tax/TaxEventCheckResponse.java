/*
 * Envelope of an int status and a data object read into TaxEventCheckData; a missing status reads
 * as 0, and missing data leaves getData returning null.
 */
package com.jalvatro.net.models.tax;

import com.google.gson.annotations.SerializedName;

public class TaxEventCheckResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("data")
    TaxEventCheckData DataObject;

    public int getStatus() {
        return status;
    }

    public TaxEventCheckData getData() {
        return DataObject;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(TaxEventCheckData data) {
        DataObject = data;
    }
}
