/*
 * Shows a dialog, which back presses and outside touches cannot close, that displays the current
 * Eastern time and how long the current game session has run, refreshed about once per second.
 * Session state arrives through the setters or through update(), called as an Observer of the
 * session and session-key observables. Clock values are read from MainActivity's static fields.
 * onResume starts a Handler loop that re-renders both texts and reposts itself after 1000 ms.
 * onPause and dismiss clear its pending messages, so the loop restarts on each resume.
 */
package com.jalvatro.widgets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvatro.MainActivity;
import com.jalvatro.R;
import com.jalvatro.SessionDurationScheduler;
import com.jalvatro.Utils;
import com.jalvatro.helpers.HelperSessionKeyObservable;
import com.jalvatro.helpers.HelperSessionObservable;
import com.jalvatro.utils.user.log.VLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PopUpDialog extends BaseCasinoDialog implements Observer {

    /**
     * One formatter is reused on every tick; updateCurrentTime sets its zone to EST before each
     * format call.
     */
    private SimpleDateFormat currentDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);

    private TextView mCurrentDate;
    private TextView mSpentTime;

    /**
     * Stored by setmClientTime but read only in a log line; the time calculations use
     * MainActivity.mClientTime instead.
     */
    private long mClientTime;
    private long mStartGameTime;
    /**
     * Zero means the session is valid; updateSpentTime shows the not-logged-in text for any other
     * value.
     */
    private int mResponseCode;
    private String sessionKey;

    private View.OnClickListener onClickListener;

    @Override
    public void onResume() {
        super.onResume();
        // Starts the per-second refresh loop; onPause clears it, so every resume starts it again.
        mHandler.sendEmptyMessage(MSG_START_TIMER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_up_dialog, container);

        Button button = (Button) view.findViewById(R.id.dialog_button);
        mCurrentDate = (TextView) view.findViewById(R.id.dialog_current_date);
        mSpentTime = (TextView) view.findViewById(R.id.dialog_time_spend);

        // The listener must be set before the view is created; a later setOnClickListener call
        // does not reach the button.
        if (onClickListener != null) {
            button.setOnClickListener(onClickListener);
        }

        // Blocks closing by back press or outside touch.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    /**
     * Shows server time extrapolated by local elapsed time. For example, with mClientTime
     * 1,000,000 captured when mLocalTime was 500,000 and the local clock now at 503,000, it
     * formats 1,003,000. Shows 'checking' until data is loaded and 'no data' while no positive
     * server time is known.
     */
    public void updateCurrentTime() {

        currentDateFormat.setTimeZone(TimeZone.getTimeZone("EST"));

        // The label is 'EDT' when Utils.ifTimeInEST returns true for the server time, else 'EST';
        // the formatter itself is set to the EST zone on every call.
        String tzName = !Utils.ifTimeInEST(new Date(MainActivity.mClientTime)) ? "EST" : "EDT";

        if (MainActivity.mClientTime > 0) {

            if (MainActivity.isAlreadyLoadData) {
                long timeWithTz = System.currentTimeMillis() - MainActivity.mLocalTime + MainActivity.mClientTime;
                mCurrentDate.setText(getActivity().getResources().getString(
                        R.string.dialog_current_date,
                        currentDateFormat.format(new Date(timeWithTz)) + " " + tzName));
            } else {
                mCurrentDate.setText(getActivity().getResources().getString(
                        R.string.dialog_current_date,
                        getString(R.string.time_dialog_checking)));
            }
        } else {
            mCurrentDate.setText(getActivity().getResources().getString(
                    R.string.dialog_current_date,
                    getString(R.string.time_dialog_no_data)));
        }

    }

    /**
     * Renders elapsed session time as HH:mm:ss. It needs a non-empty session key, a non-zero start
     * time and response code 0, then loaded data, then positive server and local clock values.
     * Each failed check shows a fallback text instead.
     */
    public void updateSpentTime() {
        long clientTime = MainActivity.mClientTime;
        // When Utils.ifTimeInEST returns true, the server time is moved back one hour before it is
        // compared with the session start.
        if (Utils.ifTimeInEST(new Date(MainActivity.mClientTime))) {
            clientTime -= TimeUnit.HOURS.toMillis(1);
        }

        if (!TextUtils.isEmpty(sessionKey) && mStartGameTime != 0 && mResponseCode == 0) {

            if (MainActivity.isAlreadyLoadData) {

                if (MainActivity.mClientTime > 0 && MainActivity.mLocalTime > 0) {

                    // Elapsed time is the adjusted server time at load minus the session start,
                    // plus the local time passed since load, truncated to whole seconds.
                    long diffInSeconds = (clientTime - mStartGameTime + System.currentTimeMillis() - MainActivity.mLocalTime) / 1000;

                    // A start time later than the extrapolated server time is shown as not logged
                    // in rather than as a negative duration.
                    if (diffInSeconds < 0) {
                        mSpentTime.setText(getActivity().getString(
                                R.string.dialog_time_spend,
                                getString(R.string.time_dialog_you_are_not_currently_logged)));

                        VLog.w(getClass(), "PopUpDialog updateSpentTime() diffInSeconds < 0");
                        VLog.w(getClass(), "mClientTime: " + mClientTime);

                        return;
                    }

                    // Splits the seconds into hours, minutes and seconds, with hours wrapping at
                    // 24 so whole days are dropped. For example, 3725 s gives 5 s and 62 min,
                    // which becomes 2 min and 1 h, shown as 01:02:05; 90000 s shows as 01:00:00.
                    long[] diff = {0, 0, 0};
                    diff[2] = diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds;
                    long min = diffInSeconds / 60;
                    diff[1] = min >= 60 ? min % 60 : min;
                    long hr = min / 60;
                    diff[0] = hr >= 24 ? hr % 24 : hr;

                    mSpentTime.setVisibility(View.VISIBLE);

                    String textTime = String.format(Locale.US,"%02d:%02d:%02d", diff[0], diff[1], diff[2]);

                    mSpentTime.setText(getActivity().getString(
                            R.string.dialog_time_spend,
                            textTime));

                } else {
                    mSpentTime.setText(getActivity().getString(
                            R.string.dialog_time_spend,
                            getString(R.string.time_dialog_you_are_not_currently_logged)));
                    VLog.d(getClass(), "PopUpDialog updateSpentTime() ClientTime < 0");
                }
            } else {
                mSpentTime.setText(getActivity().getString(
                        R.string.dialog_time_spend,
                        getString(R.string.time_dialog_checking)));
                VLog.d(getClass(), "PopUpDialog updateSpentTime() isAlreadyLoad false, checking...");
            }
        } else {
            mSpentTime.setText(getActivity().getString(
                    R.string.dialog_time_spend,
                    getString(R.string.time_dialog_you_are_not_currently_logged)));
            VLog.d(getClass(), "PopUpDialog updateSpentTime() sessionKey or mStartGameTime or mResponseCode not valid");
        }
    }

    // region timer

    final int MSG_START_TIMER = 1;
    final int MSG_UPDATE_TIMER = 2;
    final int MSG_STOP_TIMER = 3;
    final int MSG_PAUSE_TIMER = 4;
    /**
     * START triggers an immediate UPDATE. UPDATE re-renders and reposts itself after 1000 ms only
     * while the fragment is added, so once it is detached the loop ends on its own. STOP removes
     * pending UPDATEs, and PAUSE clears every pending message. The Handler binds to the looper of
     * the thread that constructs the fragment.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_TIMER:
                    VLog.d(getClass(), "PopUpDialog' timer started");
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                    break;
                case MSG_UPDATE_TIMER:
                    if (isAdded()) {
                        updateCurrentTime();
                        updateSpentTime();

                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 1000);
                    } else {
                        VLog.d(getClass(), "PopUpDialog' fragment  isAdded() = " + isAdded());
                    }
                    break;
                case MSG_STOP_TIMER:
                    VLog.d(getClass(), "PopUpDialog' timer stopped");
                    mHandler.removeMessages(MSG_UPDATE_TIMER);
                    break;
                case MSG_PAUSE_TIMER:
                    VLog.d(getClass(), "PopUpDialog' timer pause");
                    mHandler.removeCallbacksAndMessages(null);
                    break;

            }
            // Returning false lets Handler.handleMessage run as well; the base implementation does
            // nothing.
            return false;
        }
    });

    public void setStartSessionTime(long startGameTime) {
        mStartGameTime = startGameTime;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setmClientTime(long mClientTime) {
        this.mClientTime = mClientTime;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public void onPause() {
        // Queues a PAUSE that drops all pending ticks; onResume posts START again.
        mHandler.sendEmptyMessage(MSG_PAUSE_TIMER);
        super.onPause();
    }

    @Override
    public void dismiss() {
        // STOP is queued first. When the fragment is attached, removeCallbacksAndMessages then
        // drops that STOP and every pending tick before the dialog is dismissed with state loss
        // allowed, which avoids the exception a dismiss after state save would throw. When
        // detached, nothing is dismissed and only STOP runs.
        mHandler.sendEmptyMessage(MSG_STOP_TIMER);
        if (getActivity() != null && isAdded()) {
            mHandler.removeCallbacksAndMessages(null);
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        VLog.d(getClass(), "PopUpDialog was closed by button back");
        // After a cancel, SessionDurationScheduler is asked to schedule the next dialog display.
        SessionDurationScheduler.getInstance().scheduleNextDialogShow();
    }

    // endregion

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    public void setmResponseCode(int mResponseCode) {
        this.mResponseCode = mResponseCode;
    }

    @Override
    public void update(Observable observable, Object data) {

        // Each session notification changes at most one field: a changed response code wins, and a
        // new start time is applied only when the response code is unchanged. Any other observable
        // is cast to HelperSessionKeyObservable and supplies the session key.
        if (observable instanceof HelperSessionObservable) {
            HelperSessionObservable session = (HelperSessionObservable) observable;

            long timeSessionStart = session.getmStartSessionTime();
            int responseCode = session.getmResponseCode();

            if (mResponseCode != responseCode) {
                setmResponseCode(responseCode);
            } else if (mStartGameTime != timeSessionStart) {
                setStartSessionTime(timeSessionStart);
            }

        } else {
            setSessionKey(((HelperSessionKeyObservable) observable).getSessionKey());
        }
    }

    public static String getTagValue() {
        return "POP_UP_DIALOG";
    }

}
