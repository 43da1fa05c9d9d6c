package com.velvetec.client;

/**
 * Stand-in (stubs/): reasons a geolocation request fails, with their codes.
 */
public enum Error {
    LICENSE_EXPIRED(1, "The licence has expired"),
    INVALID_LICENSE_FORMAT(2, "The licence is not valid"),
    CLIENT_LICENSE_UNAUTHORIZED(3, "The licence does not authorize this client");

    private final int code;
    private final String message;

    Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
