/*
 * Shows a local HTML page in a WebView while a geo check, started through GeoCheckScheduler in
 * onCreate, runs. If dismiss has not been called 15 seconds after onResume, the WebView switches
 * to a timeout page. The lobby button posts a main-page LoadUrlEvent, then pause closes the
 * dialog, stops the geo checks and pauses SessionDurationScheduler; the back key stops the check
 * and posts a main-page event as well.
 */
package com.jalvatro.widgets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.jalvatro.GeoCheckScheduler;
import com.jalvatro.MainActivity;
import com.jalvatro.R;
import com.jalvatro.SessionDurationScheduler;
import com.jalvatro.net.models.LoadUrlEvent;
import com.jalvatro.utils.user.log.VLog;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class GeoCheckPopUpDialog extends BaseCasinoDialog {

    /**
     * Each constant maps to an asset page that show(TemplatePage) loads into the WebView.
     */
    public enum TemplatePage {
        GEO_LOCATION("file:///android_asset/geocheck.html"),
        GEO_CHECK_TIME_OUT("file:///android_asset/geocheck_timeout.html");

        private String url;

        TemplatePage(String url) {
            this.url = url;
        }
    }

    /**
     * Set by dismiss and read by the delayed timeout runnable; once true, the timeout page is not
     * shown.
     */
    private volatile boolean isCanceled = false;

    private WebView mInWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBaseStyle();

        // The check starts at creation, and the cancel-load flag is cleared until pause sets it
        // again.
        GeoCheckScheduler.getInstance().startGeoCheck("RealPlayLaunch");
        GeoCheckScheduler.getInstance().setNeedCancelLoadGame(false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For the back key, on its release, this stops the geo check and loads the main page.
        // Returning false keeps the default back handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    GeoCheckScheduler.getInstance().stop();
                    EventBus.getDefault().post(new LoadUrlEvent(MainActivity.buildMainPageUrl(getActivity(), null)));
                }

                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.web_view_pop_up_dialog, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews runs here, after onCreateView, so getView is already set.
        initViews();
    }

    private void initViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        Button btnBackToLobby = ((Button) view.findViewById(R.id.dialog_button));
        btnBackToLobby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back key, which passes null, this passes a lobby address to
                // buildMainPageUrl.
                EventBus.getDefault().post(new LoadUrlEvent(MainActivity.buildMainPageUrl(getActivity(), "https://lobby.example/")));
                pause();
            }
        });

        mInWebView = (WebView) view.findViewById(R.id.dialog_web_view);
        mInWebView.loadUrl(TemplatePage.GEO_LOCATION.url);
    }

    private void pause() {
        // Dismissing first sets isCanceled, so the pending timeout cannot load its page after the
        // checks are stopped.
        dismiss();

        GeoCheckScheduler.getInstance().setNeedCancelLoadGame(true);
        GeoCheckScheduler.getInstance().stop();
        GeoCheckScheduler.getInstance().stopSportsBookGeoCheck();
        SessionDurationScheduler.getInstance().onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        isCanceled = false;
        // new Handler() binds to the looper of the calling thread, which for onResume is the main
        // thread; each resume posts another 15000 ms timeout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled) {
                    //in case geoCheck task take much more time as it was usually, so shows this page for user
                    VLog.d(getClass(), "GeoCheck took much more time as it use to. Show this page in DialogFragment");
                    show(TemplatePage.GEO_CHECK_TIME_OUT);
                }
            }
        }, TimeUnit.SECONDS.toMillis(15));
    }

    public void show(final TemplatePage page) {
        show(page.url);
    }

    public void show(final String url) {
        // Returns silently once the fragment is detached, since runOnUiThread needs the activity.
        if (getActivity() == null) {
            return;
        }

        // WebView calls belong on the UI thread; this relies on initViews having already set
        // mInWebView.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInWebView.loadUrl(url);
            }
        });
    }

    @Override
    public void dismiss() {
        isCanceled = true;
        // isCanceled is set even when the fragment is not added, and dismissAllowingStateLoss lets
        // the dialog close after the activity has saved its state.
        if (getActivity() != null && isAdded()) {
            super.dismissAllowingStateLoss();
        }
    }

    public static String getTagValue() {
        return "GEO_LOCATION_DIALOG";
    }

}
