package com.jalvatro.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvatro.R;

/**
 * Non-cancelable error dialog. setData and setOnClickListener must be called before it is shown.
 * The title and message are kept across a recreation; the listener is not, so the button of a
 * recreated dialog only closes it.
 */
public class ErrorDialog extends BaseCasinoDialog {

    private View.OnClickListener onClickListener;
    private String mTitle;
    private String mMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_up_dialog, container);
        if (savedInstanceState != null) {
            setData(savedInstanceState.getString("title"), savedInstanceState.getString("message"));
        }
        Button button = (Button) view.findViewById(R.id.dialog_button);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(mTitle);
        // The message is shown in the view with the dialog_current_date id, and the time-spend
        // view is hidden.
        TextView message = (TextView) view.findViewById(R.id.dialog_current_date);
        message.setText(mMessage);
        view.findViewById(R.id.dialog_time_spend).setVisibility(View.GONE);
        button.setText(R.string.go_back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener, if any, runs first, then the dialog dismisses itself.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });

        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("message", mMessage);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setData(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    /**
     * Tag used to find this dialog in the fragment manager.
     */
    public static String getTagValue() {
        return "ERROR_DIALOG";
    }

}
