/*
 * Holds a single updated flag, which is false by default and whenever the key is absent.
 */
package com.jalvatro.net.models.tax;

public class TaxEventSendData {

    private boolean updated;

    public boolean getUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
