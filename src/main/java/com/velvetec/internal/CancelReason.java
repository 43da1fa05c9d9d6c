/*
 * Holds one PVS configuration and converts it to and from a JSONObject. clear() writes each field
 * under a fixed key, and the static values(JSONObject) reads the same keys back, so both must
 * change together for a round trip to lose nothing. Either conversion reports a failure through a
 * reflectively found helper and then rethrows it unchecked through rethrowUnchecked. The other
 * methods read single fields, and remove() combines three of them into one readiness check.
 */
package com.velvetec.internal;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public final class CancelReason {
    /**
     * These initializers, together with zero for the uninitialised ints and false for the flags,
     * are what the no-argument constructor yields and what values(JSONObject) keeps for any key
     * absent from its input.
     */
    private String url = "";
    private int timeout = 0;
    private long cloudProjectNumber = 0;
    private boolean enabled = false;
    private int retryAttempts;
    private int recheckInterval;
    private int maximumWaitingDuration;
    private int longMaximumWaitingDuration;
    private int responseClientValidTime;
    private boolean writeLogAsynchronously;
    private String key = "";

    private boolean isEnabled() {
        return enabled;
    }

    public final String BuildConfig() {
        return url;
    }

    public final long CancelReason() {
        return cloudProjectNumber;
    }

    public final int ClientDeviceConfigListenerNotFoundException() {
        return responseClientValidTime;
    }

    public final boolean CustomFields() {
        return writeLogAsynchronously;
    }

    /**
     * Builds a new object on each call; a timeout of 30, for instance, is written as "pvsTimeout":
     * 30 and read back into timeout by values(JSONObject).
     */
    public final JSONObject clear() {
        try {
            JSONObject cfg = new JSONObject();
            try {
                cfg.put("pvsUrl", url);
                cfg.put("pvsTimeout", timeout);
                cfg.put("pvsCloudProjectNumber", cloudProjectNumber);
                cfg.put("pvsEnabled", isEnabled());
                cfg.put("pvsRetryAttempts", retryAttempts);
                cfg.put("pvsRecheckInterval", recheckInterval);
                cfg.put("pvsMaximumWaitingDuration", maximumWaitingDuration);
                cfg.put("pvsLongMaximumWaitingDuration", longMaximumWaitingDuration);
                cfg.put("pvsResponseClientValidTime", responseClientValidTime);
                // Unlike the others this key has no "pvs" prefix, and values(JSONObject) reads the
                // same bare name, so renaming one side alone drops the setting on a round trip.
                cfg.put("writeLogAsynchronously", CustomFields());
                cfg.put("pvsKey", key);
            } catch (Exception e) {
                // Reports the error through a reflectively resolved helper before rethrowing.
                try {
                    ((Class) com.velvetec.client.valueOf.CancelReason((char) Color.blue(0), 52 - (KeyEvent.getMaxKeyCode() >> 16), 9408 - (AudioTrack.getMinVolume() > 0.0f ? 1 : (AudioTrack.getMinVolume() == 0.0f ? 0 : -1)))).getMethod("BuildConfig", Throwable.class, String.class, Object[].class).invoke(null, e, "Error while converting PVS config to JSON: {0}.", new Object[]{e.getMessage()});
                } catch (Throwable t) {
                    // If the helper throws, invoke wraps its throwable, so unwrapping the cause
                    // lets the helper's failure, not the conversion error, leave the method;
                    // reflection failures without a cause, such as a missing method, are rethrown
                    // as they are.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // Reached only when the report call returned normally, so callers see the original
                // conversion error.
                throw e;
            }
            return cfg;
        } catch (Throwable t) {
            // Every throwable, checked JSONException included, leaves here without needing a
            // throws clause.
            throw rethrowUnchecked(t);
        }
    }

    public final int fromCode() {
        return longMaximumWaitingDuration;
    }

    public final int getCode() {
        return recheckInterval;
    }

    public final String getMessage() {
        return key;
    }

    public final int put() {
        return maximumWaitingDuration;
    }

    public final boolean remove() {
        // True only when url is non-empty, cloudProjectNumber is positive and enabled is set: url
        // "h", project number 0 and enabled true gives false. TextUtils.isEmpty also counts a null
        // url, which the full constructor accepts, as empty.
        return (TextUtils.isEmpty(this.url) || this.cloudProjectNumber <= 0 || !isEnabled()) ? false : true;
    }

    public final int valueOf() {
        return this.timeout;
    }

    public final int values() {
        return retryAttempts;
    }

    /**
     * Overwrites a default only for keys that are present, so {"pvsUrl":"u"} yields url "u" with
     * every other setting zero, false or empty. A present value that the typed getter cannot
     * convert makes it throw. That abandons the whole object and leaves through the same
     * report-and-rethrow path as clear().
     */
    public static CancelReason values(@NonNull JSONObject cfg) {
        try {
            CancelReason pvsCfg = new CancelReason();
            try {
                if (cfg.has("pvsUrl")) {
                    pvsCfg.url = cfg.getString("pvsUrl");
                }
                if (cfg.has("pvsTimeout")) {
                    pvsCfg.timeout = cfg.getInt("pvsTimeout");
                }
                if (cfg.has("pvsCloudProjectNumber")) {
                    pvsCfg.cloudProjectNumber = cfg.getLong("pvsCloudProjectNumber");
                }
                if (cfg.has("pvsEnabled")) {
                    pvsCfg.enabled = cfg.getBoolean("pvsEnabled");
                }
                if (cfg.has("pvsRetryAttempts")) {
                    pvsCfg.retryAttempts = cfg.getInt("pvsRetryAttempts");
                }
                if (cfg.has("pvsRecheckInterval")) {
                    pvsCfg.recheckInterval = cfg.getInt("pvsRecheckInterval");
                }
                if (cfg.has("pvsMaximumWaitingDuration")) {
                    pvsCfg.maximumWaitingDuration = cfg.getInt("pvsMaximumWaitingDuration");
                }
                if (cfg.has("pvsLongMaximumWaitingDuration")) {
                    pvsCfg.longMaximumWaitingDuration = cfg.getInt("pvsLongMaximumWaitingDuration");
                }
                if (cfg.has("pvsResponseClientValidTime")) {
                    pvsCfg.responseClientValidTime = cfg.getInt("pvsResponseClientValidTime");
                }
                if (cfg.has("writeLogAsynchronously")) {
                    pvsCfg.writeLogAsynchronously = cfg.getBoolean("writeLogAsynchronously");
                }
                if (cfg.has("pvsKey")) {
                    pvsCfg.key = cfg.getString("pvsKey");
                }
            } catch (Exception e) {
                // Reports the error through a reflectively resolved helper before rethrowing.
                try {
                    ((Class) com.velvetec.client.valueOf.CancelReason(
                            (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 18043),
                            TextUtils.lastIndexOf("", '0') + 49,
                            9940 + (ViewConfiguration.getGlobalActionKeyTimeout() < 0 ? -1 : (ViewConfiguration.getGlobalActionKeyTimeout() == 0 ? 0 : 1))
                    )).getMethod("values", Throwable.class, String.class, Object[].class).invoke(null, e, "Error while converting JSON to PVS config: {0}.", new Object[]{e.getMessage()});
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                throw e;
            }
            return pvsCfg;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public CancelReason(String url, int timeout, long cloudProjectNumber, boolean enabled, int retryAttempts, int recheckInterval, int maximumWaitingDuration, int longMaximumWaitingDuration, int responseClientValidTime, boolean writeLogAsynchronously, String key) {
        this.url = url;
        this.timeout = timeout;
        this.cloudProjectNumber = cloudProjectNumber;
        this.enabled = enabled;
        this.retryAttempts = retryAttempts;
        this.recheckInterval = recheckInterval;
        this.maximumWaitingDuration = maximumWaitingDuration;
        this.longMaximumWaitingDuration = longMaximumWaitingDuration;
        this.responseClientValidTime = responseClientValidTime;
        this.writeLogAsynchronously = writeLogAsynchronously;
        this.key = key;
    }

    public CancelReason() {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so nothing is checked and the throwable leaves
        // unchanged; the RuntimeException return type only lets callers write throw
        // rethrowUnchecked(t) so the compiler sees the path end.
        throw (T) thrown;
    }
}
