/*
 * Non-cancelable dialog, shown while there is no connection, that runs a 20-second countdown
 * checking connectivity once per second. It closes when a check finds an active connected network
 * or when the countdown ends, and the countdown is cancelled along with its view.
 */
package com.jalvatro.widgets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvatro.R;

public class NoConnectionDialog extends BaseCasinoDialog {

    private CountDownTimer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_internet_dialog, container);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // The application context outlives this dialog, so the tick callbacks can keep using it.
        final Context context = getActivity().getApplicationContext();
        // With 20000 ms and 1000 ms, ticks come roughly once a second, about 20 in all.
        timer = new CountDownTimer(20000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                check(context);
            }

            @Override
            public void onFinish() {
                // An IllegalStateException from dismiss, as when state has already been saved, is
                // only printed.
                try {
                    dismiss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The countdown is started with the view, so it ends with it.
        timer.cancel();
        super.onDestroyView();
    }

    private boolean isConnected(Context appContext) {
        final ConnectivityManager conMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        // No active network counts as disconnected.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    private void check(Context appContext) {
        if (appContext == null) {
            return;
        }

        // onFinish is called directly, so the countdown itself keeps ticking until onDestroyView
        // cancels it.
        if (isConnected(appContext)) {
            // Close the dialog as soon as the connection is back
            timer.onFinish();
        }
    }

    public static String getTagValue() {
        return "NO_CONNECTION_DIALOG";
    }

}
