package com.velvetec.client;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in (stubs/) for the geolocation vendor's client, whose SDK is not served. It does the
 * checks a device can answer: location permission, network, an empty licence, and which location
 * services are on and give a fix. The licence itself is the vendor's to grant: this stand-in
 * grants none and reports every request as CLIENT_LICENSE_UNAUTHORIZED.
 */
public class VelveTecClient implements IVelveTecClient {

    private final Context context;
    private final Map<String, String> customFields = new HashMap<>();
    private VelveTecClientListener eventListener;
    private VelveTecClientDeviceConfigListener deviceConfigListener;
    private String license;
    private String userId;
    private String userPhoneNumber;
    private String geolocationReason;

    public VelveTecClient(Context context) throws DependenciesNotFoundException, PermissionNotGrantedException {
        this.context = context.getApplicationContext();
    }

    public void setEventListener(VelveTecClientListener listener) {
        eventListener = listener;
    }

    public void setDeviceConfigEventListener(VelveTecClientDeviceConfigListener listener) {
        deviceConfigListener = listener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGeolocationReason(String geolocationReason) {
        this.geolocationReason = geolocationReason;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    /**
     * Answers on the calling thread, through the listeners.
     */
    public void requestGeolocation() throws PermissionNotGrantedException, NetworkConnectionException,
            InvalidLicenseFormatException {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new PermissionNotGrantedException("Location permission is not granted");
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new NetworkConnectionException("No network connection");
        }
        if (license == null || license.trim().isEmpty()) {
            throw new InvalidLicenseFormatException("The licence is empty");
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Set<LocationServiceType> enabled = EnumSet.noneOf(LocationServiceType.class);
        boolean hasFix = false;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            enabled.add(LocationServiceType.GPS_LOCATION);
            hasFix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            enabled.add(LocationServiceType.WIFI_AND_MOBILE_NETWORK_LOCATION);
            hasFix |= locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null;
        }
        if (!hasFix && deviceConfigListener != null) {
            deviceConfigListener.onLocationServicesDisabled(enabled);
        }
        if (eventListener != null) {
            eventListener.onGeolocationFailed(Error.CLIENT_LICENSE_UNAUTHORIZED, "No licence is granted to user "
                    + userId + " (" + geolocationReason + ")");
        }
    }
}
