package com.pribelix.android.sdk.content.interstitial;

/**
 * Where in the app an interstitial is shown; toString gives the name the server knows it by.
 */
public enum Placement {
    /**
     * The server knows it as "appopen"; renaming the constant does not change that.
     */
    PLACEMENT_APP_OPEN("appopen");

    private final String name;

    Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
