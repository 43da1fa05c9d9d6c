/*
 * Holds three sections under the same JSON keys that RealityData reads back, and
 * SessionRequestData nests it under session_request. A section left null is dropped from the JSON
 * under Gson's default settings, while a set but fieldless section serialises as {}.
 */
package com.jalvatro.net.models.realitycheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body; its TaxEventStatus and IpStatus are sent with no fields set, so they serialise as
 * empty objects.
 */
public class SessionRequest {
    @Expose
    @SerializedName("tax_event_status")
    private TaxEventStatus taxEventStatus;
    @Expose
    @SerializedName("ip_status")
    private IpStatus ipStatus;
    /**
     * Typed as the fieldless RealityCheck rather than RealityCheckStatus, so this section can only
     * ever be sent empty.
     */
    @Expose
    @SerializedName("reality_check")
    private RealityCheck realityCheck;

    public IpStatus getIpStatus() {
        return ipStatus;
    }

    public void setIpStatus(IpStatus ipStatus) {
        this.ipStatus = ipStatus;
    }

    public TaxEventStatus getTaxEventStatus() {
        return taxEventStatus;
    }

    public void setTaxEventStatus(TaxEventStatus taxEventStatus) {
        this.taxEventStatus = taxEventStatus;
    }

    public RealityCheck getRealityCheck() {
        return realityCheck;
    }

    public void setRealityCheck(RealityCheck realityCheck) {
        this.realityCheck = realityCheck;
    }
}
