/*
 * While the user is on a game page, this singleton keeps two alarms: one refreshes session time
 * from the server every five minutes, and one shows a session-duration popup thirty minutes later.
 * init must run before getInstance, and each init rebinds the activity, the error handler and the
 * popup implementation. Both alarms broadcast to a receiver registered on the application context,
 * which calls back into the singleton. A refresh broadcast leads to reconnect, a background fetch
 * and the observables or error handling; a dialog broadcast shows the popup, and its click arms
 * the next alarm. URLs passed to updateOnDemand switch the in-game state and pause everything on
 * leaving a game.
 */
package com.jalvatro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jalvatro.helpers.ErrorHandlerHelper;
import com.jalvatro.helpers.HelperSessionKeyObservable;
import com.jalvatro.helpers.HelperSessionObservable;
import com.jalvatro.net.HttpRequestHelper;
import com.jalvatro.net.LinksDatabase;
import com.jalvatro.net.models.LoadMainPage;
import com.jalvatro.utils.user.log.VLog;
import com.jalvatro.widgets.ReconnectDialog;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import repository.EnvironmentRepository;

/**
 * Acts as its own login listener: logging out stops timers and the receiver, and logging in does
 * nothing.
 */
public class SessionDurationScheduler implements GameWebViewClient.UserLoginListener {
    private static final String ACTION_SHOW_DIALOG = "com.jalvatro.SessionDurationScheduler.ACTION_SHOW_DIALOG";
    private static final String ACTION_UPDATE_SESSION_DURATION = "com.jalvatro.SessionDurationScheduler.ACTION_UPDATE_SESSION_DURATION";
    /**
     * Gates the dialog: while false, showTimeDialog does nothing and scheduleNextDialogShow
     * cancels the pending dialog alarm instead of arming it.
     */
    private boolean allowExecute;
    private FragmentActivity mActivity;
    private String mSessionKey;
    private boolean mIsInGame;
    /**
     * Wall-clock milliseconds of the pending dialog alarm, and 0 when none is pending, in which
     * case the next schedule uses now plus thirty minutes.
     */
    private long mDialogLastScheduledTime;
    /**
     * Session start in epoch milliseconds, taken from the launch time or the server's sessionTime,
     * and 0 when the server sends no sessionTime.
     */
    private long mStartSessionTime;

    private IShowPopUp mShowPopUpImpl;
    private HelperSessionObservable helperSessionTime = new HelperSessionObservable();
    private HelperSessionKeyObservable helperSessionKeyObservable = new HelperSessionKeyObservable();

    /**
     * Returned by getResponseCode; it keeps this initial value until the first fetch completes.
     */
    private int lastResponseCode = Integer.MAX_VALUE - 1;
    private boolean isSessionReceived = false;
    private INativeAppError nativeAppError;
    private TimersResultReceiver mTimersResultReceiver;
    private View.OnClickListener listener;

    private static SessionDurationScheduler instance;

    /**
     * Private; instances come only from init, which keeps a single shared instance.
     */
    private SessionDurationScheduler(FragmentActivity fragmentActivity, INativeAppError nativeAppError, IShowPopUp showPopUp) {
        mActivity = fragmentActivity;
        mShowPopUpImpl = showPopUp;
        this.nativeAppError = nativeAppError;
    }

    void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }

    /**
     * Fails fast with NullPointerException when init has not yet run, for example when a broadcast
     * arrives first.
     */
    public synchronized static SessionDurationScheduler getInstance() {
        if (instance == null) {
            throw new NullPointerException("Instance should be init before calling");
        }
        return instance;
    }

    /**
     * Only the first call constructs the instance; later calls replace its dependencies, so the
     * singleton points at the newest activity after recreation.
     */
    static void init(FragmentActivity context, INativeAppError nativeAppError, IShowPopUp showPopUp) {
        if (instance == null) {
            instance = new SessionDurationScheduler(context, nativeAppError, showPopUp);
        }
        instance.mActivity = context;
        instance.nativeAppError = nativeAppError;
        instance.mShowPopUpImpl = showPopUp;
        CasinoApplication.clearAllLoggers();
    }

    /**
     * Clearing the flag first lets the fetch below reach the server; outside a game nothing is
     * fetched and the dialog stays disallowed.
     */
    void reconnect() {
        isSessionReceived = false;
        if (mIsInGame) {
            retrieveCheckSessionDuration(mSessionKey);
            setAllowExecute(true);
        }
    }

    private void startCheckSessionDuration() {
        PendingIntent mPendingIntent = getSessionDurationPendingIntent();
        // An RTC trigger time of 0 is already past, so the first refresh broadcast fires at once
        // and then repeats every 300000 ms.
        AlarmManager alarmManager = ((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
        /**
         * Update remaining session time every 5 minutes
         */
        alarmManager.setRepeating(AlarmManager.RTC, 0, 5 * 60 * 1000, mPendingIntent);
    }

    /**
     * Both intents use request code 0 but different actions, so they do not overwrite each other;
     * rebuilding the same one later yields an equal PendingIntent that cancelTask can match.
     */
    private PendingIntent getSessionDurationPendingIntent() {
        Intent intent = new Intent(ACTION_UPDATE_SESSION_DURATION);
        return PendingIntent.getBroadcast(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getShowDialogPendingIntent() {
        Intent intent = new Intent(ACTION_SHOW_DIALOG);
        return PendingIntent.getBroadcast(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Timers restart only when a game page was seen; otherwise resuming does nothing.
     */
    public void onResume() {
        VLog.i(getClass(), "SessionDuration - onResume()");
        if (!mIsInGame) {
            return;
        }
        resume();


    }

    /**
     * Throws IllegalStateException when no activity is bound, before any receiver work is
     * attempted.
     */
    private void checkContextAndThrow() {
        if (mActivity == null) {
            VLog.d(getClass(), "GeoCheckScheduler null context");
            throw new IllegalStateException("GeoCheckScheduler null context");
        }
    }

    /**
     * Unregistering first keeps repeated startInGameTimers calls from leaving two receivers
     * registered for the same actions.
     */
    private void registerTimersResultReceiver() {
        checkContextAndThrow();
        unregisterTimersResultReceiver();
        if (mActivity != null) {
            mTimersResultReceiver = new TimersResultReceiver();
            IntentFilter intentFilter = new IntentFilter(ACTION_SHOW_DIALOG);
            intentFilter.addAction(ACTION_UPDATE_SESSION_DURATION);
            mActivity.getApplicationContext().registerReceiver(mTimersResultReceiver, intentFilter);
            VLog.i(getClass(), "Registered timers result receiver");
        } else {
            VLog.w(getClass(), "Can't register timers result receiver, activity null");
        }
    }

    /**
     * Any unregister exception, such as for a receiver that is not registered, is logged and
     * swallowed.
     */
    private void unregisterTimersResultReceiver() {
        try {
            if (mTimersResultReceiver != null && mActivity != null) {
                mActivity.getApplicationContext().unregisterReceiver(mTimersResultReceiver);
            }
        }
        catch (Exception e) {
            VLog.d(getClass(), "Geo check receiver unregister failed", e);
        }
        // We have this need to prevent an exception next time
        // as in this case attempt to unregister receiver again will throw an exception
        finally {
            mTimersResultReceiver = null;
        }
    }

    /**
     * Resets the start time to the launch time, which a later server response may overwrite.
     */
    void resume() {
        mStartSessionTime = MainActivity.LAUNCH_GAME_TIME;
        VLog.d(getClass(), "Session started, when app was launched: " + new Date(mStartSessionTime));
        if (!mIsInGame) {
            return;
        }
        startInGameTimers();
    }

    /**
     * Worker-thread code writes the shared fields and MainActivity statics, then onPostExecute on
     * the main thread reads them. The response's sid is the argument, while mSessionKey is what
     * gets published.
     */
    private void retrieveCheckSessionDuration(final String sid) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private int mResponseCode;
            private String mRedirectUrl;

            @Override
            protected Void doInBackground(Void... params) {
                // Returns early when a response was already stored; mResponseCode then stays 0, so
                // onPostExecute takes the success branch.
                if (isSessionReceived) {
                    VLog.d(getClass(), "We received session before ");
                    return null;
                }
                // Only logs; the request is still sent with whatever sid was given.
                if (mSessionKey == null) {
                    VLog.d(getClass(), "User didn't make log in. No sense to receive session duration");
                }
                final HttpRequestHelper httpRequestHelper = new HttpRequestHelper();
                String result = httpRequestHelper.executePost(EnvironmentRepository.getSelectedEnvironment(mActivity).getWebSiteDomain()
                        + LinksDatabase.RequestingSuffixes.SERVER_REQUEST,
                        String.format("request=getSessionTime&sid=%s", sid));

                VLog.d(getClass(), "Received session duration from server : " + result);
                // A null result falls back to the launch time and zeroes both time fields.
                // mResponseCode stays at its default 0, so onPostExecute publishes this fallback
                // as a success.
                if (result == null) {
                    mStartSessionTime = MainActivity.LAUNCH_GAME_TIME;
                    MainActivity.mClientTime = 0;
                    MainActivity.mLocalTime = 0;
                    isSessionReceived = true;
                    return null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //Local time moment
                    String clientTimeLM = jsonObject.optString("clientTime");
                    // clientTime is parsed in the EST zone; an absent field, an empty one, or the
                    // literal text "null" gives 0.
                    if (TextUtils.isEmpty(clientTimeLM) || clientTimeLM.equals("null")) {
                        MainActivity.mClientTime = 0;
                        Log.e("JSON", "json not mClientTime");
                        VLog.d(getClass(), "json does not contain field clientTime. The field set = " + MainActivity.mClientTime);
                    } else {
                        MainActivity.mClientTime = Utils.getMillisInDate(clientTimeLM, "EST");
                    }

                    String sessionTime = jsonObject.optString("sessionTime");
                    // sessionTime is parsed in UTC, unlike clientTime.
                    if (sessionTime.equals("null") || TextUtils.isEmpty(sessionTime)) {
                        mStartSessionTime = 0;
                        VLog.d(getClass(), "JSON does not contain field sessionTime. The field set = " + mStartSessionTime);
                    } else {
                        mStartSessionTime = Utils.getMillisInDate(sessionTime, "UTC");
                    }

                    // -2 marks an absent field and is mapped to -1. Both -1 and 0 count as success
                    // in onPostExecute.
                    mResponseCode = jsonObject.optInt("responseCode", -2);

                    if (mResponseCode == -2) {
                        mResponseCode = -1;
                        VLog.d(getClass(), "JSON does not contain field responseCode. The field set = " + mResponseCode);
                    }

                    mRedirectUrl = jsonObject.optString("redirectUrl");

                    // optString returns "" for an absent key, so only the literal text "null"
                    // needs clearing here.
                    if (!TextUtils.isEmpty(mRedirectUrl) && mRedirectUrl.equals("null")) {
                        VLog.d(getClass(), "JSON does not contain field redirectUrl.");
                        mRedirectUrl = "";
                    }

                    // Pairs the device time at receipt with the server's clientTime.
                    MainActivity.mLocalTime = System.currentTimeMillis();
                    MainActivity.isAlreadyLoadData = true;
                    isSessionReceived = true;
                } catch (JSONException | ParseException e) {
                    VLog.e(getClass(), "Exception in retrieveCheckSessionDuration: ", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // When the reconnect dialog is showing, it receives the code and a sticky
                // LoadMainPage event is posted.
                ReconnectDialog reconnectDialog = (ReconnectDialog) mActivity.getSupportFragmentManager().findFragmentByTag(ReconnectDialog.getTagValue());
                if (reconnectDialog != null) {
                    EventBus.getDefault().postSticky(new LoadMainPage());
                    reconnectDialog.checkResponseCode(mResponseCode);
                }
                // Success publishes start time, code and client time to the session observable,
                // then the session key to its own observable, in that order.
                if (mResponseCode == 0 || mResponseCode == -1) {
                    helperSessionTime.setmStartSessionTime(mStartSessionTime);
                    helperSessionTime.setmResponseCode(mResponseCode);
                    helperSessionTime.setmClientTime(MainActivity.mClientTime);
                    helperSessionTime.notifyObservers();
                    helperSessionKeyObservable.setSessionKey(mSessionKey);
                    helperSessionKeyObservable.notifyObservers();
                } else if (ErrorHandlerHelper.getInstance().errorReader(mActivity, mResponseCode)) {
                    VLog.w(getClass(), "Smth happen with session");
                    if (nativeAppError != null && mActivity != null && !mActivity.isFinishing()) {
                        nativeAppError.showErrorOnWebSite(mResponseCode, mRedirectUrl);
                    }
                }
                // Stored for every outcome, including failures.
                lastResponseCode = mResponseCode;
                // The reconnect dialog is dismissed whatever the result was.
                if (mShowPopUpImpl != null && mActivity != null && !mActivity.isFinishing()) {
                    mShowPopUpImpl.dismissReconnectDialog();
                }
            }
        };
        task.execute();
    }

    /**
     * Example: at time T with no pending alarm, the deadline becomes T plus 1800000 ms. A later
     * call before that deadline re-arms the same deadline instead of starting a new thirty
     * minutes. A call after it shows the dialog at once.
     */
    public void scheduleNextDialogShow() {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        PendingIntent mPendingIntent = getShowDialogPendingIntent();
        if (this.allowExecute) {
            // The scheduled time has already passed, so show the dialog right away
            if (mDialogLastScheduledTime > 0 && mDialogLastScheduledTime < System.currentTimeMillis()) {
                showTimeDialog();
                return;
            }
            if (mDialogLastScheduledTime == 0) {
                // Show every 30 minutes
                mDialogLastScheduledTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30);
            }
            // Before KitKat, set already fires at the given time; from KitKat on, setExact is
            // needed to avoid batching.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC, mDialogLastScheduledTime, mPendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC, mDialogLastScheduledTime, mPendingIntent);
            }
            VLog.i(getClass(), "Scheduled dialog show at: " + new Date(mDialogLastScheduledTime));
        } else {
            VLog.d(getClass(), "Session duration dialog was canceled. Cancel TimerTask");
            // Cancelling with a freshly built PendingIntent works because it matches the one
            // scheduled above.
            alarmManager.cancel(mPendingIntent);
        }
    }

    /**
     * Clearing the deadline first makes the next scheduleNextDialogShow start a fresh thirty
     * minutes. The popup runs on the UI thread because this method is reached from the broadcast
     * receiver, and its click dismisses the popup and re-arms the alarm, forming the repeating
     * chain.
     */
    private void showTimeDialog() {
        mDialogLastScheduledTime = 0;
        if (this.allowExecute) {
            VLog.d(getClass(), "ShowingTimeDialog");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mShowPopUpImpl != null && mActivity != null && !mActivity.isFinishing()) {
                                mShowPopUpImpl.dismissPopUp();
                            }
                            scheduleNextDialogShow();
                        }
                    };
                    if (mShowPopUpImpl != null && mActivity != null && !mActivity.isFinishing()) {
                        mShowPopUpImpl.showPopUp(listener, mStartSessionTime, mSessionKey);
                    }
                }
            });
        } else {
            VLog.d(getClass(), "Session duration dialog was canceled. Cancel TimerTask");
        }
    }

    /**
     * Only drops the receiver; flags and the stored deadline stay as they are.
     */
    void onActivityPaused() {
        unregisterTimersResultReceiver();
    }

    /**
     * Disallows the dialog and cancels both alarms. mDialogLastScheduledTime is kept, so a later
     * schedule can honour or immediately fire the old deadline.
     */
    public void onPause() {
        VLog.d(getClass(), "Attempt to pause session duration scheduler");
        setAllowExecute(false);
        cancelTask(mActivity.getApplicationContext());
    }

    public void cancelTask(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getSessionDurationPendingIntent());
        alarmManager.cancel(getShowDialogPendingIntent());
    }

    /**
     * Also dismisses a visible popup before pausing.
     */
    private void pause() {
        if (mShowPopUpImpl != null && mActivity != null && !mActivity.isFinishing()) {
            mShowPopUpImpl.dismissPopUp();
        }
        onPause();
    }

    /**
     * sessionKey is only logged here; the scheduler keeps the key set through setSessionKey.
     */
    void updateOnDemand(String url, String sessionKey) {

        VLog.i(getClass(), "updateOnDemand: " + url + "; has sessionKey: " + (sessionKey != null) + "; is in game: " + mIsInGame);
        if (isInGame(url)) {
            VLog.i(getClass(), "User is in game casino game");
        } else {
            VLog.i(getClass(), "User left casino game (or didn't visited it)");
            pause();
        }
    }


    /**
     * Leaving a game for another page under the casino address pauses, clears the in-game flag and
     * drops the deadline. A game URL sets the flag, and any other URL keeps the previous state.
     * Example: a lobby page under the casino address after a game returns false, while a page on
     * another host leaves the state unchanged.
     */
    private boolean isInGame(String url) {
        if (mIsInGame && url.startsWith("https://pa.casino.example/") && !isContainGamePrefix(url)) {
            onPause();
            mIsInGame = false;
            mDialogLastScheduledTime = 0;
            return false;
        }

        if (isContainGamePrefix(url)) {
            mIsInGame = true;
        }
        return mIsInGame;
    }

    /**
     * Plain substring checks, so the patterns may match anywhere in the URL, including query text.
     */
    private boolean isContainGamePrefix(String url) {
        return url.contains("/play/real/") || url.contains("play/free/");
    }

    /**
     * Besides pausing, clears the received flag and removes the receiver so broadcasts stop
     * reaching the scheduler.
     */
    void logOut() {
        VLog.d(getClass(), "Session duration log out");
        isSessionReceived = false;
        pause();
        unregisterTimersResultReceiver();
    }

    boolean isIsInGame() {
        return mIsInGame;
    }

    HelperSessionKeyObservable getHelperSessionKeyObservable() {
        return helperSessionKeyObservable;
    }

    HelperSessionObservable getHelperSessionTime() {
        return helperSessionTime;
    }

    void setAllowExecute(boolean execute) {
        VLog.d(getClass(), execute ? "Allow to show Session duration dialog"
                : "Forbidding to show session duration dialog");
        this.allowExecute = execute;
    }

    /**
     * Leaving the game clears the deadline, so the next game starts a new thirty-minute period.
     */
    public void setmIsInGame(boolean mIsInGame) {
        this.mIsInGame = mIsInGame;
        if (!this.mIsInGame) {
            mDialogLastScheduledTime = 0;
        }
    }

    /**
     * The receiver must be registered before the repeating alarm is set, because that alarm fires
     * immediately; allowExecute must be true before scheduling, or the dialog alarm is cancelled
     * instead.
     */
    void startInGameTimers() {
        VLog.i(getClass(), "Session - startInGameTimers()");
        registerTimersResultReceiver();
        setAllowExecute(true);
        startCheckSessionDuration();
        scheduleNextDialogShow();
    }


    /**
     * No action is taken on login.
     */
    @Override
    public void onUserLoggedIn() {

    }

    @Override
    public void onUserLoggedOut() {
        logOut();
    }

    /**
     * Initially Integer.MAX_VALUE - 1, until a fetch completes.
     */
    public int getResponseCode() {
        return lastResponseCode;
    }

    GameWebViewClient.UserLoginListener getLoginListener() {
        return this;
    }

    /**
     * Static, so it holds no scheduler reference; it looks up the singleton for each broadcast.
     */
    private static class TimersResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VLog.i(getClass(), "onReceiveIntent: " + intent);
            SessionDurationScheduler instance = SessionDurationScheduler.getInstance();
            // Instance shouldn't be null when a broadcast arrives
            if (ACTION_UPDATE_SESSION_DURATION.equals(intent.getAction())) {
                if (instance.mIsInGame) {
                    instance.reconnect();
                }
            } else if (ACTION_SHOW_DIALOG.equals(intent.getAction())) {
                // Shows the dialog, which does nothing unless allowExecute is still true.
                instance.showTimeDialog();
            }
        }
    }
}
