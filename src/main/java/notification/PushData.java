/*
 * Holds one received push notification as a mutable bean: the key constants name five incoming
 * fields, the setters store values, and the two flag setters turn text into Boolean values.
 */
package notification;

/**
 * General Object created after receiving the push notification
 */
public class PushData {
    // Object keys
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_EXTERNAL = "external";
    public static final String KEY_ALWAYSDISPLAY = "alwaysDisplay";
    public static final String KEY_URL = "url";
    /**
     * The short key "p" maps to the pHash field.
     */
    public static final String KEY_PHASH = "p";

    private String payload; //Message body
    private String url;
    /**
     * Both flags stay null until their setters run, so the getters may return null; once set they
     * are never null.
     */
    private Boolean alwaysDisplay;
    private Boolean external;
    private String pHash;
    private String pushTitle;


    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getAlwaysDisplay() {
        return alwaysDisplay;
    }

    // "true" or "yes", ignoring case, count as true; anything else as false
    public void setAlwaysDisplay(String alwaysDisplay) {
        // A null argument gives false, because equalsIgnoreCase returns false for null; for
        // example "YES" gives true and "1" gives false.
        this.alwaysDisplay = "true".equalsIgnoreCase(alwaysDisplay) || "yes".equalsIgnoreCase(alwaysDisplay);
    }

    public Boolean getExternal() {
        return external;
    }

    // "true" or "yes", ignoring case, count as true; anything else as false
    public void setExternal(String external) {
        // Parses the same way as setAlwaysDisplay, so "Yes" gives true and "on" gives false.
        this.external = "true".equalsIgnoreCase(external) || "yes".equalsIgnoreCase(external);
    }

    public String getPHash() {
        return pHash;
    }

    public void setPHash(String pHash) {
        this.pHash = pHash;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    @Override
    public String toString(){
        // Each field starts on its own line, beginning with a newline; pushTitle is not printed.
        return "\npayload : " + payload +
                "\nurl : " + url + "\nalwaysDisplay : " +
                alwaysDisplay + "\np : " + pHash + "\nexternal : " + external;
    }
}
