package com.jalvatro;

import android.view.View;

/**
 * UI actions the WebView client and the JavaScript bridge call to show or dismiss the loading,
 * geo-check, reconnect, no-connection and session popups.
 */
public interface IShowPopUp {
    void showPopUp(View.OnClickListener messageClickListener, long time, String sessionKey);
    void showGeoCheck();
    void showLoadingDialog();
    void dismissGeoDialog();
    void dismissLoadingDialog();
    void dismissPopUp();
    void dismissReconnectDialog();
    void dismissNoConnectionDialog();
    void showReconnectDialog();
    void showNoConnectionDialog();
}
