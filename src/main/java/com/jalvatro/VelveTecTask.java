/*
 * Keeps one shared VelveTecClient and task and runs a geolocation request with the user id,
 * license, reason, optional phone and session key. newInstance builds the task and client the
 * first time. Callers then chain setListener and setDeviceConfigEventListener before
 * triggerGeolocation, which copies everything into the client and requests a location. The running
 * flag is set before the request and cleared here only when the request throws.
 */
package com.jalvatro;

import android.content.Context;

import com.velvetec.client.DependenciesNotFoundException;
import com.velvetec.client.VelveTecClient;
import com.velvetec.client.VelveTecClientDeviceConfigListener;
import com.velvetec.client.VelveTecClientException;
import com.velvetec.client.VelveTecClientListener;
import com.velvetec.client.InvalidLicenseFormatException;
import com.velvetec.client.NetworkConnectionException;
import com.velvetec.client.PermissionNotGrantedException;
import com.jalvatro.utils.user.log.VLog;

public class VelveTecTask {

    private static VelveTecTask velveTecTask;
    /**
     * Static, so the client and the context it was built with are shared by every later
     * newInstance call.
     */
    private static VelveTecClient velveTecClient;
    private VelveTecClientListener mClientListener;
    private VelveTecClientDeviceConfigListener velveTecClientDeviceConfigListener;
    private boolean isRunning = false;

    private VelveTecTask() {
    }

    public static VelveTecTask newInstance(Context mContext) {
        CasinoApplication.clearAllLoggers();
        // While the client is null, such as after a failed construction, each call makes a new
        // task and drops listeners set on the previous one. Once the client exists, later calls
        // return the same task and ignore their context.
        if (velveTecClient == null) {
            velveTecTask = new VelveTecTask();
            if (velveTecClient == null) {
                try {
                    velveTecClient = new VelveTecClient(mContext);
                } catch (SecurityException | DependenciesNotFoundException |
                        PermissionNotGrantedException e) {
                    e.printStackTrace();
                }
            }
        }
        return velveTecTask;
    }

    public VelveTecTask setListener(VelveTecClientListener clientListener) {
        this.mClientListener = clientListener;
        return this;
    }

    public VelveTecTask setDeviceConfigEventListener(VelveTecClientDeviceConfigListener clientListener) {
        this.velveTecClientDeviceConfigListener = clientListener;
        return this;
    }

    /**
     * Both listeners must be set first or a RuntimeException is thrown. Without a client, as after
     * a failed construction, a VelveTecClientException is thrown. Exceptions from the request are
     * caught and only clear the running flag.
     */
    public void triggerGeolocation(String license, String userId, String phoneNumber, String geolocationReason, String sessionKey) throws VelveTecClientException {
        if (velveTecClient == null)
            throw new VelveTecClientException("VelveTecClient hasn't been created");
        if (mClientListener == null)
            throw new RuntimeException("VelveTecClientListener hasn't been set");
        // The event listener is installed before the device-config listener is checked, so a throw
        // on the next check leaves it set on the client.
        velveTecClient.setEventListener(mClientListener);

        if (velveTecClientDeviceConfigListener == null)
            throw new RuntimeException("VelveTecClientDeviceConfigListener hasn't been set");
        velveTecClient.setDeviceConfigEventListener(velveTecClientDeviceConfigListener);
        velveTecClient.setUserId(userId);
        velveTecClient.setGeolocationReason(geolocationReason);

        // A null phone number leaves any number set by an earlier call on the shared client.
        if (phoneNumber != null)
            velveTecClient.setUserPhoneNumber(phoneNumber);
        velveTecClient.setLicense(license);
        // Stored under "session_key" in the client's custom fields, replacing the value from any
        // earlier call.
        velveTecClient.getCustomFields().put("session_key", sessionKey);

        try {
            // Set before the request so isRunning reads true while it is outstanding.
            setRunning(true);
            velveTecClient.requestGeolocation();
        } catch (NetworkConnectionException e) {
            VLog.d(this.getClass(), "triggerGeolocation exception NetworkConnectionException", e);
            setRunning(false);
        } catch (InvalidLicenseFormatException e) {
            VLog.d(this.getClass(), "triggerGeolocation exception InvalidLicenseFormatException", e);
            setRunning(false);
        } catch (Exception ex) {
            VLog.d(this.getClass(), "triggerGeolocation exception unknown", ex);
            setRunning(false);
        }
    }

    public boolean isRunning(){
        return isRunning;
    }

    public void setRunning(boolean isRun){
        isRunning = isRun;
    }
}
