/*
 * Holds the same two members under the same keys as RealityData, minus reality_check, so the same
 * data object can be read into either type because Gson skips unknown keys by default.
 */
package com.jalvatro.net.models.tax;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalvatro.net.models.realitycheck.IpStatus;
import com.jalvatro.net.models.realitycheck.TaxEventStatus;

/**
 * Gson model pairing the tax event status and IP status.
 */
public class Data {
    @Expose
    @SerializedName("tax_event_status")
    private TaxEventStatus taxEventStatus;
    @Expose
    @SerializedName("ip_status")
    private IpStatus ipStatus;

    /**
     * TaxEventStatus and IpStatus do not override toString, so the nested values print as class
     * name and hash rather than their fields.
     */
    @Override
    public String toString() {
        return "Data{" +
                "taxEventStatus=" + taxEventStatus +
                ", ipStatus=" + ipStatus +
                '}';
    }

    public TaxEventStatus getTaxEventStatus() {
        return taxEventStatus;
    }

    public void setTaxEventStatus(TaxEventStatus taxEventStatus) {
        this.taxEventStatus = taxEventStatus;
    }

    public IpStatus getIpStatus() {
        return ipStatus;
    }

    public void setIpStatus(IpStatus ipStatus) {
        this.ipStatus = ipStatus;
    }
}
