package com.pribelix.android.sdk.tracking.tag;

/**
 * How the server reads a tag's value; toString gives the wire name.
 */
public enum TagType {
    /**
     * Wire names come from value, so renaming a constant leaves them unchanged.
     */
    STRING("string"),
    NUMERIC("numeric");

    private final String value;

    TagType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
