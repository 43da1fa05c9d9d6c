package com.jalvatro.net.models.tax;

import com.jalvatro.Utils;

public class TaxEventSendRequestData {

    private String session;

    public String getSession() {
        return session;
    }

    /**
     * Stores the session id URL-encoded, so getSession returns the encoded form, not the raw id.
     */
    public TaxEventSendRequestData(String sid) {
        this.session = Utils.urlEncoder(sid);
    }
}
