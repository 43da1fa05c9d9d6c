/*
 * Groups three status objects that arrive together in one reply; Gson leaves a field null when its
 * key is absent, so callers must check each one. The tax_event_status and ip_status types are the
 * same ones SessionRequest sends empty, so request and reply share a shape.
 */
package com.jalvatro.net.models.realitycheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "data" object in TaxResponse.
 */
public class RealityData {

    @Expose
    @SerializedName("tax_event_status")
    private TaxEventStatus taxEventStatus;
    /**
     * Typed as RealityCheckStatus, whereas SessionRequest uses the fieldless RealityCheck under
     * the same key.
     */
    @Expose
    @SerializedName("reality_check")
    private RealityCheckStatus realityCheckStatus;
    @Expose
    @SerializedName("ip_status")
    private IpStatus ipStatus;

    @Override
    public String toString() {
        // Omits realityCheckStatus, so this output never shows the reality check section.
        return "RealityData{" +
                "taxEventStatus=" + taxEventStatus +
                ", ipStatus=" + ipStatus +
                '}';
    }

    public RealityCheckStatus getRealityCheckStatus() {
        return realityCheckStatus;
    }

    public void setRealityCheckStatus(RealityCheckStatus realityCheckStatus) {
        this.realityCheckStatus = realityCheckStatus;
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
