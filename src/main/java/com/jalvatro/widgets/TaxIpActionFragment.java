/*
 * Shows a one-button dialog with a message taken from the fragment arguments. Pressing the button
 * closes it, and a missing or empty message makes it close itself right after creation.
 */
package com.jalvatro.widgets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvatro.R;
import com.jalvatro.utils.user.log.VLog;

public class TaxIpActionFragment extends BaseCasinoDialog implements View.OnClickListener {

    public static final String TAX_IP_ACTION_FRAGMENT_MESSAGE = "com.ongame.androidwrapper.penncasino.TAX_IP_ACTION_FRAGMENT_MESSAGE";

    public static final String FRAGMENT_TAG = TaxIpActionFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tax_ip_action_fragment, container);

        Bundle args = getArguments();

        // Requires arguments to have been set with setArguments before the view is created.
        String message = args.getString(TAX_IP_ACTION_FRAGMENT_MESSAGE);

        // An empty message dismisses the dialog instead of showing a blank one.
        if (TextUtils.isEmpty(message)) {
            VLog.d(getClass(), "Error while getting tax ip action data from bundle!" +
                    " \nmessage: " + message +
                    "\n");
            dismiss();
            return view;
        }

        Button button = (Button) view.findViewById(R.id.tax_ip_action_button);
        button.setOnClickListener(this);

        TextView messageView = (TextView) view.findViewById(R.id.tax_ip_action_message);
        messageView.setText(message);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The button has no other action; it only closes the dialog.
        dismiss();
    }

    public static TaxIpActionFragment newInstance() {
        return new TaxIpActionFragment();
    }
}
