package com.velvetec.client;

import java.util.Set;

/**
 * Stand-in (stubs/): told when the device's location services cannot give a fix. Returns true
 * when the app has prompted the user itself.
 */
public interface VelveTecClientDeviceConfigListener {
    boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> enabledLocationServiceTypes);
}
