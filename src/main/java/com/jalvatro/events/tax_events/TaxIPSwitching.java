/*
 * Bundles an action code, a message, a changed flag and a URL, with only the action reassignable
 * after construction, and nests a holder of int action constants.
 */
package com.jalvatro.events.tax_events;

public class TaxIPSwitching {

    private String message;
    private boolean changed;
    private String url;
    private int action;

    public TaxIPSwitching(int action, String message, boolean changed, String url) {
        this.action = action;
        this.message = message;
        this.changed = changed;
        this.url = url;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public String toString() {
        // The action code is left out of this text, so two instances differing only in action
        // print the same.
        return "message : " + message + ",\n" +
                "changed : " + changed + ",\n" +
                "url : " + url + ".";
    }

    /**
     * Holds only constants, and the private constructor keeps code outside TaxIPSwitching from
     * creating it; the values are -1, 0, 1 and 3, with no 2.
     */
    public final class SessionIPAction {
        public static final int UNDEFINED = -1;
        public static final int None = 0;
        public static final int Terminate = 1;
        public static final int Geo = 3;

        private SessionIPAction() {
        }
    }
}
