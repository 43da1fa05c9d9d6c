/*
 * Callbacks for running, stopping and reporting sports geo checks and login errors.
 */
package com.jalvatro;

public interface Sportsbooklistener {
    void recieveGeoCheckResponse(String message);

    void runSportsGeoCheck();

    void showLoginErrorPopUp();

    void stopGeoCheck();
}
