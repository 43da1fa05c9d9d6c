/*
 * Shows a tax message dialog whose content comes from the fragment arguments. When the 'from'
 * argument equals 'TaxRequestData' (ignoring case), the message, button text and URL are all
 * required. In that case the button posts a sticky LoadUrlEvent for the URL and cancels the tax
 * scheduler service. Otherwise the button reads 'Ok' and sends a tax event report with the session
 * key through the API service, closing the dialog once the call completes, whatever the outcome.
 */
package com.jalvatro.widgets;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvatro.CasinoComponentLoader;
import com.jalvatro.R;
import com.jalvatro.net.models.LoadUrlEvent;
import com.jalvatro.net.models.tax.TaxEventSendRequestData;
import com.jalvatro.net.models.tax.TaxEventSendResponse;
import com.jalvatro.services.TaxEventsSchedulerService;
import com.jalvatro.utils.user.log.VLog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaxFragment extends BaseCasinoDialog implements View.OnClickListener {
    
    /**
     * Bundle keys for the message, button label and URL; 'from' and 'mSessionKey' are read under
     * literal keys.
     */
    public static final String TAX_FRAGMENT_MESSAGE = "com.ongame.androidwrapper.penncasino.TAX_FRAGMENT_MESSAGE";
    public static final String TAX_FRAGMENT_BUTTON_TEXT = "com.ongame.androidwrapper.penncasino.TAX_FRAGMENT_BUTTON_TEXT";
    public static final String TAX_FRAGMENT_URL = "com.ongame.androidwrapper.penncasino.TAX_FRAGMENT_URL";

    public static final String FRAGMENT_TAG = TaxFragment.class.getSimpleName();
    private Handler handler = new Handler();

    private String mSessionKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tax_fragment, container);

        Bundle args = getArguments();
        // Without arguments the dialog dismisses itself but still returns the inflated view to the
        // framework.
        if (args == null) {
            VLog.d(getClass(), "Error bundle null!");
            dismiss();
            return view;
        }

        String message = args.getString(TAX_FRAGMENT_MESSAGE);
        String buttonText = args.getString(TAX_FRAGMENT_BUTTON_TEXT);
        String url = args.getString(TAX_FRAGMENT_URL);
        String from = args.getString("from");
        mSessionKey = args.getString("mSessionKey");

        if ("TaxRequestData".equalsIgnoreCase(from)) {
            // For this source, any missing or empty value aborts the dialog.
            if (TextUtils.isEmpty(message) || TextUtils.isEmpty(buttonText) || TextUtils.isEmpty(url)) {
                VLog.d(getClass(), "Error while getting tax data from bundle!" +
                        " \nmessage: " + message +
                        ",\nbuttonText: " + buttonText +
                        ",\nurl: " + url + ".");
                dismiss();
                return view;
            }
        } else {
            // Other sources need only a message; the label is fixed, and a null message leaves the
            // text view empty.
            buttonText = "Ok";
        }

        Button button = (Button) view.findViewById(R.id.tax_event_button);
        button.setOnClickListener(this);
        button.setText(buttonText);

        TextView messageView = (TextView) view.findViewById(R.id.tax_event_message);
        messageView.setText(message);

        return view;
    }

    private Call<TaxEventSendResponse> mTaxEventSendCall;

    @Override
    public void onClick(View v) {
        Bundle args = getArguments();

        if (args != null) {
            // 'from' is checked again here because the decision made in onCreateView is not
            // stored.
            if (args.getString("from") != null && args.getString("from").equalsIgnoreCase("TaxRequestData")) {
                String url = args.getString(TAX_FRAGMENT_URL);
                EventBus.getDefault().postSticky(new LoadUrlEvent(url));
                // Stops TaxEventsSchedulerService before the dialog closes.
                TaxEventsSchedulerService.cancelTaxService(getActivity());
                dismiss();
            } else {

                TaxEventSendRequestData data = new TaxEventSendRequestData(mSessionKey);

                mTaxEventSendCall = CasinoComponentLoader
                        .getInstance()
                        .getApiService(getActivity())
                        .setTaxEventResponse(data);

                // Runs asynchronously. The dialog closes on success, on an error status and on
                // network failure alike, so the result never changes what the user sees.
                mTaxEventSendCall.enqueue(new Callback<TaxEventSendResponse>() {
                    @Override
                    public void onResponse(Call<TaxEventSendResponse> call, Response<TaxEventSendResponse> response) {
                        if (response.isSuccessful()) {
                            dismiss();
                        } else {
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<TaxEventSendResponse> call, Throwable t) {
                        dismiss();
                    }
                });
            }
        } else {
            // Without arguments the click does nothing and the dialog stays open.
            VLog.d(getClass(), "Error while getting url from bundle!");
        }
    }

    public static TaxFragment newInstance() {
        return new TaxFragment();
    }
}
