package com.jalvatro.net.models.tax;

import com.jalvatro.Utils;

/**
 * Request payload holding a single session id.
 */
public class TaxRequestData {

    private String sid;

    /**
     * Stores sid URL-decoded, so getSid returns the decoded form and callers must not decode it
     * again.
     */
    public TaxRequestData(String sid) {
        this.sid = Utils.urlDecode(sid);
    }

    public String getSid() {
        return sid;
    }
}
