package com.velvetec.client;

/**
 * Stand-in (stubs/): thrown when the licence given to the client is empty.
 */
public class InvalidLicenseFormatException extends VelveTecClientException {
    public InvalidLicenseFormatException(String message) {
        super(message);
    }
}
