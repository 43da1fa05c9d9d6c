package com.velvetec.client;

/**
 * Stand-in (stubs/): thrown when the location permission is not granted.
 */
public class PermissionNotGrantedException extends VelveTecClientException {
    public PermissionNotGrantedException(String message) {
        super(message);
    }
}
