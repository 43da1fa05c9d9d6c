package com.jalvatro.net.models.tax;

import com.jalvatro.Utils;

public class TaxEventSendRequestData {

    private String session;

    public String getSession() {
        return session;
    }

    /**
     * Stores the session id URL-decoded, so getSession returns the decoded form, not the raw id.
     */
    public TaxEventSendRequestData(String sid) {
        this.session = Utils.urlDecode(sid);
    }
}
