package com.velvetec.client;

/**
 * Stand-in (stubs/): base of the geolocation client's checked exceptions.
 */
public class VelveTecClientException extends Exception {
    public VelveTecClientException(String message) {
        super(message);
    }
}
