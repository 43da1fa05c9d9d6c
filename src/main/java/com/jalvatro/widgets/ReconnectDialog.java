/*
 * Shows a reconnect dialog that back presses and outside touches cannot close. It closes itself
 * when checkResponseCode receives -1 while SessionDurationScheduler's current code is 0, after
 * posting a sticky LoadMainPage event.
 */
package com.jalvatro.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvatro.R;
import com.jalvatro.SessionDurationScheduler;
import com.jalvatro.net.models.LoadMainPage;
import com.jalvatro.utils.user.log.VLog;

import org.greenrobot.eventbus.EventBus;

public class ReconnectDialog extends BaseCasinoDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.reconnect_dialog, container);
    }

    public void checkResponseCode(int responseCode) {
        int currentResponseCode = SessionDurationScheduler.getInstance().getResponseCode();

        // Acts only on an incoming code that is not Integer.MAX_VALUE - 1 and differs from a
        // current code of 0; of those codes, only -1 triggers the reload.
        if (responseCode != Integer.MAX_VALUE - 1 && currentResponseCode == 0 && responseCode != currentResponseCode) {
            if (responseCode == -1) {
                VLog.d(getClass(), "responseCode: " + responseCode + ", so we need to loadMainPage");
                // The event is sticky, so a subscriber that registers after this post still
                // receives it.
                EventBus.getDefault().postSticky(new LoadMainPage());
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        // Allows state loss so that dismissing after the activity has saved its state does not
        // throw.
        super.dismissAllowingStateLoss();
    }

    public static String getTagValue() {
        return "RECONNECT DIALOG";
    }
}
