package com.velvetec.client;

/**
 * Stand-in (stubs/): thrown when a library the client needs is missing.
 */
public class DependenciesNotFoundException extends VelveTecClientException {
    public DependenciesNotFoundException(String message) {
        super(message);
    }
}
