package com.jalvatro.net.models.tax;

import com.jalvatro.Utils;

/**
 * Request payload holding a single session id.
 */
public class TaxRequestData {

    private String sid;

    /**
     * Stores sid URL-encoded, so getSid returns the encoded form and callers must not encode it
     * again.
     */
    public TaxRequestData(String sid) {
        this.sid = Utils.urlEncoder(sid);
    }

    public String getSid() {
        return sid;
    }
}
