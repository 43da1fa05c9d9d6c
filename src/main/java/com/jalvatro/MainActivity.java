/*
 * Runs the lobby screen: a JavaScript-enabled WebView showing the main page, plus the dialogs
 * asked for by the geo check and session schedulers, the page's JavaScript bridge and EventBus
 * events. onCreate sets up both schedulers and the two periodic WorkManager jobs, then builds the
 * WebView and loads the page. The activity listens to EventBus only between onStart and onStop,
 * and each sticky handler removes its own event so it is handled once. Dialog changes are posted
 * to a main-thread handler and keyed by fragment tag, so a dialog already shown under its tag is
 * not shown twice.
 */
package com.jalvatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.jalvatro.events.BackToLobbyDialogEvent;
import com.jalvatro.events.SplashOffEvent;
import com.jalvatro.events.tax_events.TaxEvent;
import com.jalvatro.events.tax_events.TaxIPSwitching;
import com.jalvatro.net.LinksDatabase;
import com.jalvatro.net.models.DismissGeoDialogEvent;
import com.jalvatro.net.models.DismissPopUpEvent;
import com.jalvatro.net.models.GeoCheckSuccessEvent;
import com.jalvatro.net.models.LoadMainPage;
import com.jalvatro.net.models.LoadUrlEvent;
import com.jalvatro.net.models.realitycheck.RealityCheckResponse;
import com.jalvatro.utils.user.log.VLog;
import com.jalvatro.widgets.BackToLobbyDialog;
import com.jalvatro.widgets.ErrorDialog;
import com.jalvatro.widgets.GeoCheckPopUpDialog;
import com.jalvatro.widgets.LoadingDialog;
import com.jalvatro.widgets.NoConnectionDialog;
import com.jalvatro.widgets.PopUpDialog;
import com.jalvatro.widgets.ReconnectDialog;
import com.jalvatro.widgets.TaxFragment;
import com.jalvatro.widgets.TaxIpActionFragment;

import java.util.concurrent.TimeUnit;

import notification.PushData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import repository.EnvironmentRepository;

/**
 * The lobby: a WebView on the main page with GameWebViewClient and the JavaScript bridge, the
 * dialogs the schedulers and events ask for, and the start of the geo check and session schedulers.
 */
public class MainActivity extends AppCompatActivity implements IShowPopUp, INativeAppError, Sportsbooklistener {

    /**
     * Preference key under which loadMainPage stores the last lobby url it loaded.
     */
    private static final String PREF_MAIN_PAGE = "main_page";

    /**
     * Wall-clock millis when the lobby was started; the session start time until the server
     * gives one.
     */
    public static long LAUNCH_GAME_TIME;
    /**
     * The server's clock as last received, and the local time it was received at.
     */
    public static long mClientTime;
    public static long mLocalTime;
    public static boolean isAlreadyLoadData;

    /**
     * Handler on the main looper. Dialog, WebView and scheduler calls are posted here so they run
     * on the UI thread in the order they were posted.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;
    private View mSplash;
    private GameWebViewClient mGameWebViewClient;

    /**
     * The lobby page: url when given, else the selected environment's home site, marked as opened by
     * the app.
     */
    public static String buildMainPageUrl(Activity activity, String url) {
        // A null or empty url falls back to the home site of the environment that
        // EnvironmentRepository has selected.
        if (TextUtils.isEmpty(url)) {
            url = EnvironmentRepository.getSelectedEnvironment(activity).getHomeSiteDomain();
        }
        // The check is a plain substring test over the whole url, so any url that already contains
        // the suffix text is left unchanged. Otherwise the suffix is added as a query parameter
        // with the value true, after any existing parameters.
        if (!url.contains(LinksDatabase.WebsiteSuffixes.SUFIX_NATIVE_APP)) {
            url = Uri.parse(url).buildUpon()
                    .appendQueryParameter(LinksDatabase.WebsiteSuffixes.SUFIX_NATIVE_APP, "true")
                    .build().toString();
        }
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation, so a recreated activity restarts this time.
        LAUNCH_GAME_TIME = System.currentTimeMillis();
        setContentView(R.layout.activity_main);
        if (getResources().getBoolean(R.bool.FLAG_KEEP_SCREEN_ON)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Both schedulers get this activity for their callbacks before the WebView and its
        // JavaScript bridge exist.
        GeoCheckScheduler.init(getApplicationContext(), this, this);
        SessionDurationScheduler.init(this, this, this);
        // Unique work with KEEP means a recreated activity leaves an already scheduled job and its
        // timing in place instead of enqueuing a second one. Fifteen minutes is the shortest
        // period WorkManager allows for periodic work.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(GeoCheckWorker.class.getSimpleName(),
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(GeoCheckWorker.class, 15, TimeUnit.MINUTES).build());
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(SessionTimerWorker.class.getSimpleName(),
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SessionTimerWorker.class, 15, TimeUnit.MINUTES).build());

        mSplash = findViewById(R.id.splash);
        mWebView = findViewById(R.id.web_view);
        // JavaScript is enabled and the bridge is added before the first loadUrl, because an
        // interface added with addJavascriptInterface is seen only by pages loaded after it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mGameWebViewClient = new GameWebViewClient(this, this);
        mWebView.setWebViewClient(mGameWebViewClient);
        mWebView.addJavascriptInterface(new NativeJavascriptInterface(getApplicationContext(), this, this),
                NativeJavascriptInterface.INTERFACE_NAME);

        ((CasinoApplication) getApplication()).getAnalyticsTracker().onCreate(this);

        // Only permissions not yet granted are requested; a null or empty array means there is
        // nothing to ask for.
        String[] permissions = Utils.CasinoPermissions.getPermissionNotGranted(this);
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, 0);
        }

        // With no connection the dialog is only shown; the page load below still runs.
        if (!isConnected()) {
            showNoConnectionDialog();
        }
        // When a push launched the activity, its url comes in the intent; without one, the lobby
        // falls back to the home site.
        loadMainPage(getIntent().getStringExtra(PushData.KEY_URL));
    }

    /**
     * A push tapped while the lobby is open brings its url here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without a url leaves the current page as it is.
        if (!TextUtils.isEmpty(intent.getStringExtra(PushData.KEY_URL))) {
            loadMainPage(intent.getStringExtra(PushData.KEY_URL));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers sticky events that were posted while the activity was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CasinoApplication) getApplication()).getAnalyticsTracker().onResume(this);
        SessionDurationScheduler.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        ((CasinoApplication) getApplication()).getAnalyticsTracker().onPause(this);
        SessionDurationScheduler.getInstance().onActivityPaused();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Sticky events posted after this point wait until the next onStart registers the activity
        // again.
        EventBus.getDefault().unregister(this);
        ((CasinoApplication) getApplication()).getAnalyticsTracker().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ((CasinoApplication) getApplication()).getAnalyticsTracker().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView client consumes the key, the activity's default handling is skipped.
        if (mGameWebViewClient.onKeyDown(mWebView, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadMainPage() {
        loadMainPage(null);
    }

    private void loadMainPage(String pageUrl) {
        String url = buildMainPageUrl(this, pageUrl);
        // The built url is saved before it loads; apply writes the preference in the background.
        Utils.getSharedPreferences(this).edit().putString(PREF_MAIN_PAGE, url).apply();
        mWebView.loadUrl(url);
    }

    private boolean isConnected() {
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // region events

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(LoadMainPage event) {
        // Each handler first removes its sticky event, so a later register does not replay it.
        EventBus.getDefault().removeStickyEvent(event);
        loadMainPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(LoadUrlEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        mWebView.loadUrl(event.getUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(GeoCheckSuccessEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        mWebView.loadUrl(event.getUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(DismissGeoDialogEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        dismissGeoDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(DismissPopUpEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        dismissPopUp();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(BackToLobbyDialogEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The geo check dialog is closed before the back-to-lobby dialog is shown.
        dismissGeoDialog();
        showDialog(BackToLobbyDialog.newInstance(), BackToLobbyDialog.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(SplashOffEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        mSplash.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(TaxEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Arguments go to TaxFragment under its constants plus two literal keys. Because the
        // dialog is tagged, a second tax event is dropped while the first dialog is still shown.
        TaxFragment fragment = TaxFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(TaxFragment.TAX_FRAGMENT_MESSAGE, event.getMessage());
        args.putString(TaxFragment.TAX_FRAGMENT_BUTTON_TEXT, event.getButtonText());
        args.putString(TaxFragment.TAX_FRAGMENT_URL, event.getUrl());
        args.putString("from", event.getFrom());
        args.putString("mSessionKey", event.getmSessionKey());
        fragment.setArguments(args);
        showDialog(fragment, TaxFragment.FRAGMENT_TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(TaxIPSwitching event) {
        EventBus.getDefault().removeStickyEvent(event);
        // The url is loaded only for the Terminate action and only when one is given; the message
        // dialog is shown for every action.
        if (event.getAction() == TaxIPSwitching.SessionIPAction.Terminate && !TextUtils.isEmpty(event.getUrl())) {
            mWebView.loadUrl(event.getUrl());
        }
        TaxIpActionFragment fragment = TaxIpActionFragment.newInstance();
        Bundle args = new Bundle();
        args.putString(TaxIpActionFragment.TAX_IP_ACTION_FRAGMENT_MESSAGE, event.getMessage());
        fragment.setArguments(args);
        showDialog(fragment, TaxIpActionFragment.FRAGMENT_TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEvent(RealityCheckResponse event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Built directly instead of through showDialog, so it has no tag and is not de-duplicated:
        // each reality check event opens its own dialog. The OK button only closes it.
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.reality_check_title)
                .setMessage(getString(R.string.reality_check_message, event.getSession_duration(),
                        event.getWinnings(), event.getLosses(), event.getCurrency()))
                .setPositiveButton(R.string.pop_up_dialog_ok, null)
                .show();
    }

    // endregion

    // region dialogs

    /**
     * Shows the dialog unless one with the tag is shown. Posted, so it never runs inside another
     * fragment transaction, and allowing state loss, as events may come while the state is saved.
     */
    private void showDialog(final DialogFragment dialog, final String tag) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // If the activity is finishing, or a dialog with this tag is already shown,
                // nothing is added, so repeated requests show a single dialog.
                if (isFinishing() || fragmentManager.findFragmentByTag(tag) != null) {
                    return;
                }
                // commitNow adds the fragment at once, so the next posted show or dismiss can find
                // it by tag.
                fragmentManager.beginTransaction().add(dialog, tag).commitNowAllowingStateLoss();
            }
        });
    }

    private void dismissDialog(final String tag) {
        // Posted like showDialog, so a dismiss runs after any show that was posted before it and
        // finds that dialog.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                // A missing fragment fails the instanceof test, so dismissing a dialog that is not
                // shown does nothing.
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void showPopUp(View.OnClickListener messageClickListener, long time, String sessionKey) {
        PopUpDialog popUp = new PopUpDialog();
        popUp.setOnClickListener(messageClickListener);
        popUp.setStartSessionTime(time);
        popUp.setSessionKey(sessionKey);
        popUp.setmClientTime(mClientTime);
        // The popup observes the scheduler's session time and session key; dismissPopUp removes it
        // from both.
        SessionDurationScheduler.getInstance().getHelperSessionTime().addObserver(popUp);
        SessionDurationScheduler.getInstance().getHelperSessionKeyObservable().addObserver(popUp);
        showDialog(popUp, PopUpDialog.getTagValue());
    }

    @Override
    public void dismissPopUp() {
        // The popup is looked up now so it can be removed as an observer; the dismiss itself is
        // posted.
        Fragment popUp = getSupportFragmentManager().findFragmentByTag(PopUpDialog.getTagValue());
        if (popUp instanceof PopUpDialog) {
            SessionDurationScheduler.getInstance().getHelperSessionTime().deleteObserver((PopUpDialog) popUp);
            SessionDurationScheduler.getInstance().getHelperSessionKeyObservable().deleteObserver((PopUpDialog) popUp);
        }
        dismissDialog(PopUpDialog.getTagValue());
    }

    @Override
    public void showGeoCheck() {
        showDialog(new GeoCheckPopUpDialog(), GeoCheckPopUpDialog.getTagValue());
    }

    @Override
    public void dismissGeoDialog() {
        dismissDialog(GeoCheckPopUpDialog.getTagValue());
    }

    @Override
    public void showLoadingDialog() {
        showDialog(new LoadingDialog(), LoadingDialog.getTagValue());
    }

    @Override
    public void dismissLoadingDialog() {
        dismissDialog(LoadingDialog.getTagValue());
    }

    @Override
    public void showReconnectDialog() {
        showDialog(new ReconnectDialog(), ReconnectDialog.getTagValue());
    }

    @Override
    public void dismissReconnectDialog() {
        dismissDialog(ReconnectDialog.getTagValue());
    }

    @Override
    public void showNoConnectionDialog() {
        showDialog(new NoConnectionDialog(), NoConnectionDialog.getTagValue());
    }

    @Override
    public void dismissNoConnectionDialog() {
        dismissDialog(NoConnectionDialog.getTagValue());
    }

    /**
     * One error at a time: while an error dialog is shown, later ones are dropped. Its button
     * leaves the geo check and goes back to the lobby.
     */
    @Override
    public void showErrorOnUIThread(String tittle, String message) {
        VLog.d(getClass(), "showErrorOnUIThread: " + tittle + ": " + message);
        ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.setData(tittle, message);
        errorDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGeoDialog();
                loadMainPage();
            }
        });
        showDialog(errorDialog, ErrorDialog.getTagValue());
    }

    /**
     * The site shows the error: the geo check dialog closes and the redirect page is loaded, or the
     * lobby when there is none.
     */
    @Override
    public void showErrorOnWebSite(final int code, final String redirectUrl) {
        // The code is only logged; the choice below depends on the redirect alone.
        VLog.d(getClass(), "showErrorOnWebSite: " + code + ", " + redirectUrl);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissGeoDialog();
                // A redirect that is empty or is the text "null" counts as none.
                if (TextUtils.isEmpty(redirectUrl) || "null".equals(redirectUrl)) {
                    loadMainPage();
                } else {
                    mWebView.loadUrl(redirectUrl);
                }
            }
        });
    }

    // endregion

    // region sportsbook

    /**
     * Hands the geo check result to the page as a message event.
     */
    @Override
    public void recieveGeoCheckResponse(final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The message is placed into the script as written, so it must be a JavaScript
                // expression such as a JSON object; the page receives it as a message event.
                // Posting keeps evaluateJavascript on the main thread wherever this is called
                // from.
                mWebView.evaluateJavascript("window.postMessage(" + message + ", '*');", null);
            }
        });
    }

    /**
     * Between checks the last answer is handed on again; otherwise a check runs behind the geo
     * check dialog.
     */
    @Override
    public void runSportsGeoCheck() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a false answer opens the geo check dialog.
                if (!GeoCheckScheduler.getInstance().isAllowSportsbookPopUp(true)) {
                    showGeoCheck();
                }
            }
        });
    }

    @Override
    public void showLoginErrorPopUp() {
        // Login errors use the same one-at-a-time error dialog, so its button also returns to the
        // lobby.
        showErrorOnUIThread(getString(R.string.error_occurred), getString(R.string.login_error));
    }

    @Override
    public void stopGeoCheck() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scheduler is stopped on the main thread, after any UI work already
                // queued.
                GeoCheckScheduler.getInstance().stopSportsBookGeoCheck();
            }
        });
    }

    // endregion
}
