/*
 * Base for the app's dialogs: each instance applies a normal-style, no-action-bar device-default
 * dialog theme during onCreate.
 */
package com.jalvatro.widgets;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BaseCasinoDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseStyle();
    }

    protected void setBaseStyle() {
        int style = DialogFragment.STYLE_NORMAL;
        int theme = android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
        // setStyle has to run before the dialog is created, which calling it from onCreate
        // satisfies.
        setStyle(style, theme);
    }
}
