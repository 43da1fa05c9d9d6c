/*
 * Non-cancelable dialog whose single button posts a LoadMainPage event on the default EventBus and
 * then closes the dialog.
 */
package com.jalvatro.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvatro.R;
import com.jalvatro.net.models.LoadMainPage;

import org.greenrobot.eventbus.EventBus;

public class BackToLobbyDialog extends BaseCasinoDialog implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.back_to_lobby_dialog, container);
        Button button = (Button) view.findViewById(R.id.dialog_button_back_to_lobby);
        button.setOnClickListener(this);

        // Back key and outside taps are both turned off, so the button is the only way out.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The event is posted before dismissing, so subscribers receive it even though this dialog
        // goes away.
        EventBus.getDefault().post(new LoadMainPage());
        getDialog().dismiss();
    }

    public static BackToLobbyDialog newInstance() {
        return new BackToLobbyDialog();
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
