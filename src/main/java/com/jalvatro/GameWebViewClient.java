/*
 * Routes every navigation in the game WebView: custom-scheme links are rewritten to the lobby
 * root, tel: and mailto: links are handed to system apps, and lobby links are checked for session
 * cookies. When the session cookie appears or disappears between two lobby navigations, the
 * geo-check and session-duration schedulers are told the user logged in or out. The cookie value
 * is then kept in mSessionKey for the next comparison. onPageStarted arms a flag that
 * onPageFinished consumes, so the AJAX callback script is injected once per started load, and a
 * load error replaces the page with a bundled error page. onKeyDown is not a WebViewClient
 * callback; the hosting activity has to forward Back to it, and it then stops both schedulers and
 * returns the view to the main page.
 */
package com.jalvatro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvatro.events.SplashOffEvent;
import com.jalvatro.helpers.download.DownloadHelper;
import com.jalvatro.utils.user.log.VLog;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.EventBus;

public class GameWebViewClient extends WebViewClient {
    private static final String TAG = GameWebViewClient.class.getSimpleName();
    /**
     * Written true when a login transition is detected and false on logout, through the
     * preferences returned by Utils.getSharedPreferences.
     */
    public static final String PREFS_NEED_SEND_EVENT_REGISTRATION = "com.ongame.androidwrapper.penncasino.PREFS_NEED_SEND_EVENT_REGISTRATION";
    private String urlCopy;

    private Activity mActivity;
    private String mUserId = null;
    /**
     * Session cookie value seen on the previous lobby navigation, null until then; whether it and
     * the new value are empty decides login or logout.
     */
    private String mSessionKey = null;

    /**
     * Set in onPageStarted and cleared in onPageFinished, so a page gets the AJAX script once
     * however many times it finishes.
     */
    private boolean nedAddAJAX = false;

    private IShowPopUp mShowPopUpImpl;

    public GameWebViewClient(Activity activity, IShowPopUp showPopUpImpl) {
        super();
        mActivity = activity;
        mShowPopUpImpl = showPopUpImpl;
        CasinoApplication.clearAllLoggers();
    }

    /**
     * Cookie names looked up in the WebView cookie jar; below, LG_AP_SID is read as the session
     * key and LG_CU_AID as the user id.
     */
    public static class SiteCookie {
        public static String LG_CSRF_TOKEN = "csrftoken";
        public static String LG_CU_INF = "LG_CU_INF";
        public static String LG_AP_SID = "LG_AP_SID";
        public static String LG_CU_AID = "LG_CU_AID";
        public static String dataLayer = "dataLayer";
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String fixedUrl) {
        VLog.i(this.getClass(), "shouldOverrideUrlLoading: " + fixedUrl);

        // Only the query part from '?' is kept and appended to the lobby root, so
        // "<scheme>://open?x=1" loads the root followed by "?x=1". Without '?', indexOf gives -1,
        // substring throws, the exception is logged and the bare root is loaded.
        if (fixedUrl.contains(mActivity.getResources().getString(R.string.CUSTOM_URL) + "://")) {
            view.stopLoading();

            String paramsUrl = "";
            try {
                paramsUrl = fixedUrl.substring(fixedUrl.indexOf("?"), fixedUrl.length());
            } catch (Exception e) {
                VLog.i(this.getClass(), "prepare fixedUrl Exception = " + fixedUrl);
            }
            fixedUrl = "https://lobby.gamers.example/" + paramsUrl;
            view.loadUrl(MainActivity.buildMainPageUrl(mActivity, fixedUrl));
            return true;
        }

        if (fixedUrl.startsWith("https://lobby.gamers.example/")) {
            // Entering a free or real game refreshes and resumes the session-duration timer; only
            // real-money game URLs also resume geo checking.
            if (fixedUrl.contains("play/free/") || fixedUrl.contains("/play/real/")) {
                SessionDurationScheduler.getInstance().updateOnDemand(fixedUrl, mSessionKey);
                SessionDurationScheduler.getInstance().resume();

                if (fixedUrl.contains("/play/real/")) {
                    GeoCheckScheduler.getInstance().onResume();
                } else {
                    VLog.i(this.getClass(), "User not in real game: " + fixedUrl);
                }
            }
        }
        // The call intent starts only when the SIM state is READY, otherwise a toast is shown;
        // true is returned either way so the WebView never tries to load a tel: URL itself.
        if (fixedUrl.startsWith("tel:")) {
            if (isSIMNetworkAlive(mActivity.getApplicationContext())) {
                Intent mIntent = new Intent(Intent.ACTION_CALL);
                mIntent.setData(Uri.parse(fixedUrl));
                if (mActivity != null) {
                    mActivity.startActivity(mIntent);
                }
            } else {
                Toast.makeText(mActivity.getApplicationContext(),
                        mActivity.getString(R.string.game_webview_client_error_sim),
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // When no app handles ACTION_SENDTO, startActivity throws ActivityNotFoundException, which
        // becomes a toast instead of a crash.
        if (fixedUrl.startsWith("mailto:")) {
            Intent mIntent = new Intent(Intent.ACTION_SENDTO);
            mIntent.setData(Uri.parse(fixedUrl));
            try {
                mActivity.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity.getApplicationContext(),
                        mActivity.getString(R.string.game_webview_client_error_cannot_find_mail),
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }

        // URLs without the lobby root go to the WebView untouched and skip all cookie and geo
        // handling below.
        if (!fixedUrl.contains("https://lobby.gamers.example/")) {
            return false;
        }

        CookieManager manager = android.webkit.CookieManager.getInstance();
        manager.setAcceptCookie(true);
        String cookie = manager.getCookie(fixedUrl);
        if (cookie == null) {
            VLog.d(MainActivity.class, "cookie Null");
        }

        if (cookie != null) {
            if (fixedUrl.startsWith("https://lobby.gamers.example/")) {
                // A cookie string like "a=1;b=2" is split on ';' and then on '='. A pair with an
                // empty value ("k=") or no '=' has no [1] element, so it throws, is logged and
                // skipped. For "k=x=y" only "x" is kept as the value.
                StringTokenizer tokenizer = new StringTokenizer(cookie, ";");
                List<HttpCookie> cookiesList = new LinkedList<>();
                while (tokenizer.hasMoreTokens()) {
                    try {
                        String[] cookieValues = tokenizer.nextToken().split("=");
                        cookiesList.add(new HttpCookie(cookieValues[0], cookieValues[1]));
                    } catch (Exception e) {
                        VLog.i(this.getClass(), "ERROR while reading cookie: " + cookie);
                    }
                }
                String newSessionKey = Utils.getCookieValue(SiteCookie.LG_AP_SID, cookiesList);
                // The parsed user id is kept in this local; the mUserId field never receives it.
                String userId = Utils.getCookieValue(SiteCookie.LG_CU_AID, cookiesList);
                if (newSessionKey == null) {
                    VLog.d(MainActivity.class, "newSessionKey Null");
                }
                if (userId == null) {
                    VLog.d(MainActivity.class, "mUserId Null");
                }

                VLog.i(this.getClass(), "Check cookies old session key: " + mSessionKey + "; new session key: " + newSessionKey);

                // Login means empty old key and non-empty new key; logout is the reverse. A change
                // from one non-empty key to another fires neither branch, but the new key still
                // replaces the old one below.
                if (!TextUtils.isEmpty(newSessionKey) && TextUtils.isEmpty(mSessionKey)) {
                    VLog.i(this.getClass(), "User logged in");

                    // Do not want to run geo check on SportsBook page
                    if (!GeoCheckScheduler.getInstance().isGeoCheckRequiredForSportsBook()) {
                        GeoCheckScheduler.getInstance().getLoginListener().onUserLoggedIn();
                    }

                    SessionDurationScheduler.getInstance().getLoginListener().onUserLoggedIn();
                    Utils.getSharedPreferences(mActivity)
                            .edit()
                            .putBoolean(PREFS_NEED_SEND_EVENT_REGISTRATION, true)
                            .apply();
                }
                else if (TextUtils.isEmpty(newSessionKey) && !TextUtils.isEmpty(mSessionKey)) {

                    VLog.i(this.getClass(), "User logged out");
                    GeoCheckScheduler.getInstance().getLoginListener().onUserLoggedOut();
                    SessionDurationScheduler.getInstance().getLoginListener().onUserLoggedOut();
                    Utils.getSharedPreferences(mActivity)
                            .edit()
                            .putBoolean(PREFS_NEED_SEND_EVENT_REGISTRATION, false)
                            .apply();
                }
                ((CasinoApplication) mActivity.getApplication()).getAnalyticsTracker().sendEvent(fixedUrl);

                // Must come after the comparison above, so the next navigation is compared with
                // this one.
                mSessionKey = newSessionKey;
                // Persists whatever Utils.getCookieValue finds for LG_CU_INF, under that cookie's
                // name, in default shared preferences.
                PreferenceStorage.getInstance().saveCookie(mActivity.getApplicationContext(), SiteCookie.LG_CU_INF, cookiesList);

                // Credentials are pushed on every pass, so after a logout the schedulers receive
                // the empty or null key.
                GeoCheckScheduler.getInstance().setCredential(userId, mSessionKey);
                SessionDurationScheduler.getInstance().setSessionKey(mSessionKey);
            }
        }

        // Проверка для возврата в лобби из игры
        if (fixedUrl.equalsIgnoreCase("https://lobby.gamers.example/") && GeoCheckScheduler.getInstance().isInRealGame()) {
            // Clearing the in-game flag first means a second navigation to the root is not caught
            // here again.
            GeoCheckScheduler.getInstance().setIsInGame(false);
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", "test_test");
            // The main page is reloaded with an extra Referer header, and true consumes the
            // original navigation.
            view.loadUrl(MainActivity.buildMainPageUrl(mActivity, "https://lobby.gamers.example/"), extraHeaders);
            return true;
        }

        // Every lobby navigation reaching this point is passed to DownloadHelper.downloadApk
        // before the geo gate decides whether it may proceed.
        DownloadHelper.getInstance().downloadApk(mActivity.getApplicationContext(), fixedUrl);


        if (!GeoCheckScheduler.getInstance().isAllowRedirect(fixedUrl)) {
            // A refused redirect shows the geo-check popup and cancels the navigation by returning
            // true.
            mShowPopUpImpl.showGeoCheck();
            return true;
        } else {
            return false; // обязательно вернуть False, чтобы переход пошел дальше
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        VLog.i(this.getClass(), "onPageStarted: " + url);
        // Arms the one-time AJAX script injection done in onPageFinished.
        nedAddAJAX = true;

        // When the "main_page" preference is unset or empty, the condition below fails and no
        // loading dialog is shown for any page.
        String mMainPageUrl = PreferenceManager.getDefaultSharedPreferences(mActivity).getString(
                "main_page", null);

        // Neither the main page nor a real or free game page shows the loading dialog.
        if (!TextUtils.isEmpty(mMainPageUrl) && !url.contains(mMainPageUrl) &&
                (!url.contains("/play/real/") && !url.contains("play/free/"))) {
            // show loading dialog when load whole page, but don't do this when start
            // request for GeoCheck
            if (view.getVisibility() == View.VISIBLE) {
                // Dismissed again in onPageFinished.
                mShowPopUpImpl.showLoadingDialog();
            }
        }

        // handle registration
        if (url.contains("/signup/ready/") || url.contains("/login/ready/")) {
            ((CasinoApplication) mActivity.getApplication()).getAnalyticsTracker().sendEvent(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        VLog.i(this.getClass(), "onPageFinished: " + url);

        // Runs on every finished page, including the main page and game pages.
        Utils.setCredentials(url);
        mShowPopUpImpl.dismissLoadingDialog();
        // Posted sticky so a subscriber that registers after the first page finishes still
        // receives it.
        EventBus.getDefault().postSticky(new SplashOffEvent());

        if (!TextUtils.isEmpty(url)) {
            // The session-duration scheduler gets each finished URL with the current session key,
            // which may still be null before any lobby navigation with cookies.
            SessionDurationScheduler.getInstance().updateOnDemand(url, mSessionKey);
        }

        // add Ajax callback
        if (nedAddAJAX) {
            // The script text is read from the assets file and run as a javascript: URL in the
            // page just loaded.
            view.loadUrl("javascript:" + Utils.readFromAssets("ajax-callback.js", mActivity));
            nedAddAJAX = false;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Stop loading pages whose certificate can't be verified
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        // The code is logged at warning level only for 401; every error is then logged and handled
        // the same way.
        if (errorCode == 401) {
            VLog.w(this.getClass(), "Auth error");
        }
        VLog.d(this.getClass(), "Code: " + errorCode + " desc: " + description + " url: " + url);
        // Stopping and clearing are wrapped separately so a failure in either still lets the error
        // page load.
        try {
            view.stopLoading();
        } catch (Exception e) {
            VLog.e(this.getClass(), "WebView stop", e);
        }
        try {
            view.clearView();
        } catch (Exception e) {
            VLog.e(this.getClass(), "WebView clear", e);
        }

        view.loadUrl("file:///android_asset/connection-error.html");
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Every HTTP auth challenge is answered with an empty user name and password.
        handler.proceed("", "");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * On Back both schedulers are stopped and their in-game flags cleared before the URL is
     * checked. With no current URL, false is returned. A URL containing "lobbyurl" loads the main
     * page and returns true. One containing "nativeApp" returns false so the caller handles Back
     * itself. Any other URL loads the main page, re-reads credentials and returns true.
     */
    public boolean onKeyDown(WebView mWebView, int keyCode, KeyEvent event) {
        VLog.i(this.getClass(), "GameWebViewClient - onKeyDown(" + keyCode + ")");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VLog.i(this.getClass(), "GameWebViewClient - KeyEvent.KEYCODE_BACK detected");
            GeoCheckScheduler.getInstance().setIsInGame(false);
            SessionDurationScheduler.getInstance().setmIsInGame(false);
            SessionDurationScheduler.getInstance().onPause();
            GeoCheckScheduler.getInstance().stop();
            if (mWebView.getUrl() != null) {
                if (mWebView.getUrl().contains("lobbyurl")) {
                    mWebView.loadUrl(MainActivity.buildMainPageUrl(mActivity, null));
                    return true;
                } else if (mWebView.getUrl().contains("nativeApp"))
                    return false;
                else {
                    mWebView.loadUrl(MainActivity.buildMainPageUrl(mActivity, null));
                    // Reads the cookies already stored for the main page URL, right after its load
                    // has been requested.
                    setCredentials(MainActivity.buildMainPageUrl(mActivity, null));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same cookie parsing as shouldOverrideUrlLoading but never touches mSessionKey or
     * fires login events. The schedulers are updated only when both the session key and the user
     * id cookies are present.
     */
    public void setCredentials(String url) {
        android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
        manager.setAcceptCookie(true);
        String cookie = manager.getCookie(url);
        if (cookie != null) {
            StringTokenizer tokenizer = new StringTokenizer(cookie, ";");
            List<HttpCookie> cookiesList = new LinkedList<>();
            while (tokenizer.hasMoreTokens()) {
                try {
                    String[] cookieValues = tokenizer.nextToken().split("=");
                    cookiesList.add(new HttpCookie(cookieValues[0], cookieValues[1]));
                } catch (Exception e) {
                    VLog.i(this.getClass(), "ERROR while reading cookie: " + cookie);
                }
            }
            String sessionKey = Utils.getCookieValue(SiteCookie.LG_AP_SID, cookiesList);
            String userId = Utils.getCookieValue(SiteCookie.LG_CU_AID, cookiesList);
            if (userId != null && sessionKey != null) {
                GeoCheckScheduler.getInstance().setCredential(userId, sessionKey);
                SessionDurationScheduler.getInstance().setSessionKey(sessionKey);
            }
        }
    }

    /**
     * Only SIM_STATE_READY yields true; each listed state and any state not listed fall through to
     * false.
     */
    private boolean isSIMNetworkAlive(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return false;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return false;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return false;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return false;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return false;
            case TelephonyManager.SIM_STATE_READY:
                return true;
        }
        return false;
    }

    /**
     * Type of the listeners returned by the schedulers' getLoginListener, called above on login
     * and logout transitions.
     */
    public interface UserLoginListener {
        void onUserLoggedIn();

        void onUserLoggedOut();
    }
}
