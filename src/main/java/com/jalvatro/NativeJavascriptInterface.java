/*
 * Gives page JavaScript native hooks through its @JavascriptInterface methods, which the WebView
 * calls on a background thread rather than the UI thread. goToLobby posts a sticky LoadMainPage
 * event, ajaxCallback reports AJAX URLs to analytics and refreshes credentials, and postMessage
 * parses JSON geo-check commands. Those commands start or stop the sports geo check through the
 * listener and set the scheduler flag that GameWebViewClient reads.
 */
package com.jalvatro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalvatro.model.GeoResponseMsg;
import com.jalvatro.net.models.LoadMainPage;

import org.greenrobot.eventbus.EventBus;

public class NativeJavascriptInterface {

    /**
     * Name under which the page script reaches these methods when the object is registered with
     * the WebView.
     */
    public static final String INTERFACE_NAME = "AndroidFunction";

    private static final String TAG = NativeJavascriptInterface.class.getSimpleName();
    private Context context;
    private IShowPopUp iShowPopUp;
    private Sportsbooklistener mListener;

    public NativeJavascriptInterface(Context context, IShowPopUp showPopUp, Sportsbooklistener listener) {
        this.iShowPopUp = showPopUp;
        this.context = context;
        this.mListener = listener;
    }

    @JavascriptInterface
    public void goToLobby() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no connection the dialog is shown, but the LoadMainPage event is still posted.
        if (network == null || !network.isConnected()) {
            iShowPopUp.showNoConnectionDialog();
        }
        EventBus.getDefault().postSticky(new LoadMainPage());
    }

    @JavascriptInterface
    public void ajaxCallback(String url) {
        if (!url.contains("https://lobby.gamers.example/")) {
            // The context given to the constructor has to be the CasinoApplication instance, or
            // the cast on the next line throws ClassCastException.
            url = "https://lobby.gamers.example/".substring(0,28) + url;
        }
        ((CasinoApplication) context).getAnalyticsTracker().sendEvent(url);

        Utils.setCredentials(url);
    }

    @JavascriptInterface
    public void postMessage(String message) {
        GeoResponseMsg.Detail detail = null;
        // A null message leaves detail null, so neither branch below runs. Malformed JSON makes
        // Gson throw, and the exception goes back to the caller.
        if (message != null){
            Gson gson = new Gson();
            detail = gson.fromJson(message, GeoResponseMsg.Detail.class);
        }

        Log.d("NativeJavascriptInt", "message: " + message);


        if (detail != null) {
            // The flag is set before the check starts, so a sports login seen meanwhile by
            // GameWebViewClient skips its own geo-check login call. Nothing happens when the
            // stored credentials are not valid.
            if (detail.getType().toString().equalsIgnoreCase("START_GEO_CHECK_REQUEST")){
                if (GeoCheckScheduler.getInstance().isValidUserCredentials()) {
                    // Set flag on as we need wait geo check response for javascript in case
                    // sign in / log in on sports page
                    GeoCheckScheduler.getInstance().setGeoCheckRequiredForSportsBook(true);
                    mListener.runSportsGeoCheck();
                }
            }
        }

        if (detail != null) {
            // The stop command clears the flag and stops the check whether or not credentials are
            // valid.
            if (detail.getType().toString().equalsIgnoreCase("STOP_GEO_CHECK_REQUEST")) {
                GeoCheckScheduler.getInstance().setGeoCheckRequiredForSportsBook(false);
                mListener.stopGeoCheck();
                }
            }
        }
}
