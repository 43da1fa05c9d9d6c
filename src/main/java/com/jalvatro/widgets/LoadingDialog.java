/*
 * Non-cancelable dialog that only shows a loading layout; dismiss is routed to
 * dismissAllowingStateLoss.
 */
package com.jalvatro.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvatro.R;

public class LoadingDialog extends BaseCasinoDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loading_dialog, container);

        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void dismiss() {
        // The state-loss variant means dismissing after the activity has saved its state does not
        // throw IllegalStateException.
        super.dismissAllowingStateLoss();
    }

    public static String getTagValue() {
        return "LOADING DIALOG";
    }

}
