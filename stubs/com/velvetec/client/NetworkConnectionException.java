package com.velvetec.client;

/**
 * Stand-in (stubs/): thrown when the device has no network connection.
 */
public class NetworkConnectionException extends VelveTecClientException {
    public NetworkConnectionException(String message) {
        super(message);
    }
}
