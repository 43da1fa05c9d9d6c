/*
 * Runs repeated location checks while the user is in a real-money game or needs sportsbook
 * clearance, and arms an alarm for the next check. A check starts in runGeoCheck, which posts a
 * license request on GetLicenceTask; its onPostExecute triggers the VelveTec task, whose
 * onGeolocationAvailable callback posts the returned token on GeoCheckTask. That task computes
 * mNextCheckTime, and sheduleNextGeoCheck sets an exact AlarmManager alarm whose broadcast reaches
 * GeoCheckTriggerReceiver, which calls runGeoCheck again. Credentials, mode flags, allowExecute
 * and the last response live on one singleton, so init must run before getInstance and
 * setCredential before any check. Results go to the Sportsbooklistener as JSON and to the UI
 * through EventBus events and INativeAppError.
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

import com.velvetec.client.VelveTecClientDeviceConfigListener;
import com.velvetec.client.VelveTecClientException;
import com.velvetec.client.VelveTecClientListener;
import com.velvetec.client.IVelveTecClient;
import com.google.gson.Gson;
import com.jalvatro.helpers.ErrorHandlerHelper;
import com.jalvatro.helpers.PeriodicRequestsHelper;
import com.jalvatro.model.GeoResponseMsg;
import com.jalvatro.net.HttpRequestHelper;
import com.jalvatro.net.LinksDatabase;
import com.jalvatro.net.models.DismissGeoDialogEvent;
import com.jalvatro.net.models.DismissPopUpEvent;
import com.jalvatro.net.models.GeoCheckSuccessEvent;
import com.jalvatro.net.models.LoadMainPage;
import com.jalvatro.services.TaxEventsSchedulerService;
import com.jalvatro.utils.user.GeoCheckUtils;
import com.jalvatro.utils.user.log.VLog;

import java.util.Date;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import repository.EnvironmentRepository;

/**
 * Drives periodic location checks for real-money play and the sportsbook. The sequence is: fetch a
 * license from the server, trigger VelveTec with it, post the resulting token back to the server,
 * then schedule the next check with AlarmManager. A singleton, so the broadcast receiver and the
 * async tasks all share one state.
 */
public class GeoCheckScheduler implements VelveTecClientListener, GameWebViewClient.UserLoginListener, VelveTecClientDeviceConfigListener {
    /**
     * Action of the alarm broadcast; the PendingIntent sets this app's package and the receiver is
     * registered non-exported on newer platforms.
     */
    private static final String GEO_CHECK_TRIGGER_ACTION = "com.ongame.androidwrapper.penncasino.GEO_CHECK_TRIGGER_ACTION";
    /**
     * Public so other code can request an immediate re-check; the receiver handles it whatever
     * allowExecute holds, with the REAL_PLAY_RE_GEO reason.
     */
    public static final String RE_GEO_CHECK_TRIGGER_ACTION = "com.ongame.androidwrapper.penncasino.RE_GEO_CHECK_TRIGGER_ACTION";
    /**
     * Set once by init and never cleared in this class, so it outlives later init calls.
     */
    private static GeoCheckScheduler instance;
    /**
     * Volatile because the receiver and the VelveTec callbacks read it; when false, alarm
     * broadcasts stop all schedulers and VelveTec failures are only logged.
     */
    private volatile boolean allowExecute = true;
    /**
     * Together with isInRealGame this decides whether results are acted on; stop and
     * stopSportsBookGeoCheck each skip teardown while the other mode is still active.
     */
    private boolean isGeoCheckRequiredForSportsBook = false;
    /**
     * Written by GetLicenceTask.doInBackground on a worker thread and read in its onPostExecute on
     * the UI thread.
     */
    private String mLicense;
    private String mUserId, mSessionKey, mCookie;
    /**
     * Epoch milliseconds of the next alarm; resetGeoCheckTimers sets 0 and stopLogic sets -1,
     * which isAllowRedirect and isAllowSportsbookPopUp treat as expired.
     */
    private long mNextCheckTime;
    private GeoCheckTriggerReceiver mGeoCheckTriggerReceiver;
    private boolean isInRealGame;
    private VelveTecTask mVelveTecTask;
    private GetLicenceTask mGetLicenceTask;
    private GeoCheckTask mGeoCheckTask;
    /**
     * Real-game URL held while a check runs after isAllowRedirect refused it; a successful
     * GeoCheckTask posts it in GeoCheckSuccessEvent and then clears it.
     */
    private String mUrl;
    /**
     * Reason string passed to triggerGeolocation; the receiver and the stop methods switch it
     * between the VelveTecReason values.
     */
    private String velveTecReasonMsg = VelveTecReason.REAL_PLAY_LAUNCH;
    /**
     * Set from outside; when true, a successful check stops the session and tax timers instead of
     * loading the game, and it is reset to false after that one use.
     */
    private boolean needCancelLoadGame = false;
    private INativeAppError mNativeAppError;
    private Context context;
    private Sportsbooklistener mListener;
    /**
     * Last parsed GeoCheckTask response; sheduleNextGeoCheck re-sends it to the sportsbook
     * listener while sportsbook checks are required, and each failure path sets it to null.
     */
    private GeoResponseMsg mGeoResponseMsg = null;
    /**
     * True means the check uses plugin license 1; GeoCheckTask sets it false to retry with license
     * 2, and only startGeoCheck sets it back to true.
     */
    private boolean isGeoFirstLicense = true;
    private boolean isGeoSecondLicense = true;
    /**
     * Set by isAllowSportsbookPopUp; a successful check with sportsbook required starts the tax
     * service, dismisses the dialog and clears it.
     */
    private boolean isSportsBookTrigger = false;

    public void setmNativeAppError(INativeAppError mNativeAppError) {
        this.mNativeAppError = mNativeAppError;
    }

    /**
     * Private so that only init creates the object. The VelveTec task built here survives later
     * init calls.
     */
    private GeoCheckScheduler(Context context) {
        recreateVelveTecTask(context);
    }

    /**
     * Replaces the VelveTec task with a new one; the scheduler registers itself for both
     * geolocation results and device-config events, so those callbacks arrive on this object.
     */
    public void recreateVelveTecTask(Context context) {
        mVelveTecTask = VelveTecTask
                .newInstance(context)
                .setListener(this);
        mVelveTecTask.setDeviceConfigEventListener(this);
    }

    /**
     * Builds the singleton only on the first call; later calls rebind context, error sink and
     * listener but keep the existing VelveTec task and all check state, and every call clears the
     * loggers.
     */
    public synchronized static void init(Context context, INativeAppError mNativeAppError, Sportsbooklistener mListener) {
        if (instance == null) {
            instance = new GeoCheckScheduler(context);
        }
        instance.context = context;
        instance.mNativeAppError = mNativeAppError;
        instance.mListener = mListener;
        CasinoApplication.clearAllLoggers();
    }

    /**
     * Throws instead of creating lazily because the constructor needs a Context that only init
     * supplies.
     */
    public synchronized static GeoCheckScheduler getInstance() {
        if (instance == null) {
            throw new NullPointerException("You should init instance before using");
        }
        return instance;
    }

    /**
     * Shows the GPS prompt by default and the Wi-Fi prompt when the enabled set contains
     * WIFI_AND_MOBILE_NETWORK_LOCATION; the message is built even when no error sink is set, and
     * true is returned in every case.
     */
    @Override
    public boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> enabledLocationServiceTypes) {
        String msg = context.getString(R.string.geo_comply_gps_location);
        if (enabledLocationServiceTypes != null) {
            // return the prompt based on the enabled types:
            if (enabledLocationServiceTypes.contains(IVelveTecClient.LocationServiceType.WIFI_AND_MOBILE_NETWORK_LOCATION)) {
                msg = context.getString(R.string.geo_comply_wifi_location);
            }
        }
        if (mNativeAppError != null)
            mNativeAppError.showErrorOnUIThread(context.getString(R.string.geo_comply_alert_location_title), msg);
        return true;
    }

    @Override
    public void onGeolocationAvailable(String geolocationToken) {
        VLog.d(getClass(), "GeoLocation is available");
        // Cleared first so runGeoCheck, which refuses while VelveTec is running, can start the
        // next round.
        mVelveTecTask.setRunning(false);

        // A token that arrives after both modes ended is dropped without a server call or a new
        // alarm.
        if (!isInRealGame && !isGeoCheckRequiredForSportsBook) {
            /**
             * Skip VelveTec request if user is not trying to play real game.
             */
            VLog.d(getClass(), "OnGeolocationAvailable. Not in Real game.");
            return;
        }
        // isGeoCheckTaskRunning counts only RUNNING, so a task still PENDING on the serial
        // executor does not block a new one.
        if (!isGeoCheckTaskRunning()) {
            /**
             * Run GeoCheck task only if it is not running already
             */
            VLog.d(getClass(), "OnGeolocationAvailable. In Real game. mGeoCheckTask.execute()");
            mGeoCheckTask = new GeoCheckTask();
            // In real play the token is always posted with plugin license 1; sportsbook-only
            // checks post with license 2 after GeoCheckTask switched isGeoFirstLicense off,
            // matching the license fetched for the retry.
            if (isInRealGame) {
                mGeoCheckTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, String.format("request=geocheck&sid=%s&packet=%s&pluginLicenseId=1&_=1581319844719", mSessionKey, geolocationToken));
            } else {
                if (isGeoFirstLicense) {
                    mGeoCheckTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, String.format("request=geocheck&sid=%s&packet=%s&pluginLicenseId=1&_=1581319844719", mSessionKey, geolocationToken));
                } else {
                    mGeoCheckTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, String.format("request=geocheck&sid=%s&packet=%s&pluginLicenseId=2&_=1581319844720", mSessionKey, geolocationToken));
                }
            }
        }
    }

    @Override
    public void onGeolocationFailed(com.velvetec.client.Error error, String detailedErrorMessage) {
        // Reset on failure too, otherwise runGeoCheck would refuse every later attempt.
        mVelveTecTask.setRunning(false);
        if (allowExecute) {
            VLog.d(getClass(), "VelveTec error. Code: " + error.getCode() + ". " + detailedErrorMessage);
            // License errors fetch a new license with plugin license 1 through runGeoCheck; other
            // errors send an invalid result to the listener; after either branch the error dialog
            // is shown and all schedulers stop when an error sink is set.
            switch (error) {
                case LICENSE_EXPIRED:
                case INVALID_LICENSE_FORMAT:
                case CLIENT_LICENSE_UNAUTHORIZED:
                    String geoLicenseRequest = "request=geoLicense&sid=%s&pluginLicenseId=1&_=1581319844719";
                    runGeoCheck(String.format(geoLicenseRequest, mSessionKey));
                    break;
                default:
                    if (error.getMessage() != null) {
                        // Failure payload built by concatenation, with the VelveTec error code as
                        // responseCode, nextCheckTime 0 and isValid false, in the same shape as
                        // the other failure payloads.
                        String invalidGeoRes = "{detail:{type:'GEO_CHECK_RESPONSE',payload:{responseCode :" + error.getCode() + ",nextCheckTime : " + 0 + ",isValid: " + false + "}}}";
                        mListener.recieveGeoCheckResponse(invalidGeoRes);
                    }
                    break;
            }
            if (mNativeAppError != null) {
                mNativeAppError.showErrorOnUIThread(context.getString(R.string.error_occurred), String.format(context.getString(R.string.sorry_something_went_wrong), String.valueOf(error.getCode())));
                PeriodicRequestsHelper.getInstance().stopAllSchedullers(context);
            }
        } else {
            VLog.d(getClass(), "OnGeolocationFailed. GeoCheck was cancelled. Error won't be handled");
        }
    }

    /**
     * Gatekeeper for every check: needs credentials, an idle VelveTec task and no RUNNING license
     * task. Callers pass a template whose %s is filled with the session key here, e.g. sid=%s with
     * key abc gives sid=abc; a string already formatted has no %s and passes through unchanged.
     */
    private void runGeoCheck(String request) {
        if (!isValidUserCredentials()) {
            return;
        }
        if (mVelveTecTask.isRunning()) {
            return;
        }

        if (!isGetLicenceTaskRunning()) {
            mGetLicenceTask = new GetLicenceTask();
            mGetLicenceTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, String.format(request, mSessionKey));
        }
    }

    /**
     * Entry point for a fresh check with a given reason: re-registers the receiver and allows
     * execution even when credentials are missing, then restarts from plugin license 1.
     */
    public void startGeoCheck(String reason) {
        velveTecReasonMsg = reason;
        registerGeoCheckReceiver();
        setAllowExecute(true);
        if (!isValidUserCredentials()) {
            // Calling isValidUserCredentials again here posts its three sticky events a second
            // time.
            Log.d("isValidUserCredentials", "isValidUserCredentials: " + isValidUserCredentials());
            return;
        } else {
            if (mVelveTecTask.isRunning()) {
                VLog.d(getClass(), "skip to runGeoCheck again, mVelveTecTask is running: " + mVelveTecTask.isRunning());
                return;
            } else {
                isGeoFirstLicense = true;
                runGeoCheck("request=geoLicense&sid=%s&pluginLicenseId=1&_=1581319844719");
            }
        }
    }

    /**
     * Returns false when user id or session key is null and, as a side effect, posts sticky events
     * that return the UI to the main page and close the geo dialog and pop-up.
     */
    public synchronized boolean isValidUserCredentials() {
        if (mUserId == null || mSessionKey == null) {
            VLog.e(getClass(), "mUserID and SessionKey cannot be null");

            EventBus.getDefault().postSticky(new LoadMainPage());
            EventBus.getDefault().postSticky(new DismissGeoDialogEvent());
            EventBus.getDefault().postSticky(new DismissPopUpEvent());
            return false;
        }
        return true;
    }

    /**
     * Not synchronized, while isValidUserCredentials is; both fields are set together before any
     * check can pass the gate.
     */
    public void setCredential(String userId, String sessionKey){
        mUserId = userId;
        mSessionKey = sessionKey;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    /**
     * Cancels only the pending alarm; running tasks, the receiver and allowExecute stay as they
     * are.
     */
    public void onPause() {
        VLog.d(getClass(), "Attempt to pause GeoCheckScheduler");
        cancelNextGeoCheck();
    }

    private void cancelNextGeoCheck() {
        VLog.i(getClass(), "GeoCheckScheduler - cancelNextGeoCheck()");
        checkContextAndThrow();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works because getGeoChekPendingIntent rebuilds an equal intent with request
        // code 0, which matches the alarm's PendingIntent.
        am.cancel(getGeoChekPendingIntent());
    }

    /**
     * Leaves real play; full teardown (alarm, execution flag, reason, receiver, tax service)
     * happens only when sportsbook checks are not required, otherwise the alarm keeps running for
     * the sportsbook.
     */
    public void stop() {
        VLog.d(getClass(), "GeoCheckScheduler - stop()");
        setIsInGame(false);
        if (!isGeoCheckRequiredForSportsBook) {
            onPause();
            setAllowExecute(false);
            velveTecReasonMsg = VelveTecReason.REAL_PLAY_LAUNCH;
            unregisterGeoCheckReceiver();
            TaxEventsSchedulerService.cancelTaxService(context);
        }
    }

    /**
     * Mirror of stop for the sportsbook: tears down only when the user is not in real play, and
     * leaves the reason at SPORTSBOOK_LAUNCH.
     */
    public void stopSportsBookGeoCheck() {
        VLog.d(getClass(), "GeoCheckScheduler - stop()");
        setGeoCheckRequiredForSportsBook(false);
        if (!isInRealGame) {
            onPause();
            setAllowExecute(false);
            velveTecReasonMsg = VelveTecReason.SPORTSBOOK_LAUNCH;
            unregisterGeoCheckReceiver();
            TaxEventsSchedulerService.cancelTaxService(context);
        }
    }

    private void registerGeoCheckReceiver() {
        // Unregistering first keeps at most one receiver instance registered on the context.
        unregisterGeoCheckReceiver();
        mGeoCheckTriggerReceiver = new GeoCheckTriggerReceiver();
        IntentFilter intentFilter = new IntentFilter(GEO_CHECK_TRIGGER_ACTION);
        intentFilter.addAction(RE_GEO_CHECK_TRIGGER_ACTION);
        // From Tiramisu a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGeoCheckTriggerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGeoCheckTriggerReceiver, intentFilter);
        }
        VLog.i(getClass(), "GeoCheckReceiver - registerGeoCheckReceiver()");
    }

    /**
     * Errors such as unregistering an already removed receiver are logged and swallowed, and the
     * field is cleared either way so a second call does nothing.
     */
    private void unregisterGeoCheckReceiver() {
        try {
            if (mGeoCheckTriggerReceiver != null) {
                context.unregisterReceiver(mGeoCheckTriggerReceiver);
                VLog.d(getClass(), "unregisterGeoCheckReceiver()");
            }
        } catch (Exception e) {
            VLog.d(getClass(), "Geo check receiver unregister failed", e);
        } finally {
            mGeoCheckTriggerReceiver = null;
        }
    }

    /**
     * Re-registers the receiver; with neither mode active it stops all periodic schedulers,
     * otherwise it re-arms the alarm from the stored mNextCheckTime and restarts the tax service.
     */
    public void onResume() {
        VLog.i(getClass(), "GeoCheck - onResume()");
        registerGeoCheckReceiver();
        if (!isInRealGame && !isGeoCheckRequiredForSportsBook) {
            VLog.i(getClass(), "User left real game. Attempt to resume GeoCheck is failed.");
            PeriodicRequestsHelper.getInstance().stopAllSchedullers(context);
        } else {
            setAllowExecute(true);
            VLog.d(getClass(), "Attempt to resume GeoCheck is successful");
            sheduleNextGeoCheck();
            TaxEventsSchedulerService.startTaxService(context, mSessionKey, mCookie);
        }
    }

    /**
     * Cancels running tasks and the old alarm, re-sends the cached response to the sportsbook
     * listener, then arms one alarm at mNextCheckTime. A time of 0 or -1 lies in the past, so
     * AlarmManager fires at once and the receiver starts a new check.
     */
    public void sheduleNextGeoCheck() {
        checkContextAndThrow();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        stopTask(context);
        PendingIntent pIntent = getGeoChekPendingIntent();
        setAllowExecute(true);
        if (mGeoResponseMsg != null && isGeoCheckRequiredForSportsBook) {
            Gson gson = new Gson();
            String jsonResponse = gson.toJson(mGeoResponseMsg);
            mListener.recieveGeoCheckResponse(jsonResponse);
        }
        Log.d("GeoCheckRes", "Pending Intent Will execute at : " + new Date(mNextCheckTime));
        // Before KitKat plain set is exact; from KitKat set may be deferred, so setExact is used;
        // RTC does not wake a sleeping device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC, mNextCheckTime, pIntent);
        } else {
            am.setExact(AlarmManager.RTC, mNextCheckTime, pIntent);
        }
        VLog.i(getClass(), "GEO: Scheduled next check at: " + new Date(mNextCheckTime));
    }

    /**
     * cancel(true) interrupts the worker thread of any unfinished task; the context argument only
     * supplies AlarmManager, while the PendingIntent is built from the stored context.
     */
    public void stopTask(Context context) {
        if (mGetLicenceTask != null && mGetLicenceTask.getStatus() != AsyncTask.Status.FINISHED && !mGetLicenceTask.isCancelled()) {
            mGetLicenceTask.cancel(true);
        }
        if (mGeoCheckTask != null && mGeoCheckTask.getStatus() != AsyncTask.Status.FINISHED && !mGeoCheckTask.isCancelled()) {
            mGeoCheckTask.cancel(true);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getGeoChekPendingIntent());
    }

    /**
     * Same action, package and request code on every call, so FLAG_UPDATE_CURRENT yields the one
     * shared PendingIntent used for both setting and cancelling; FLAG_IMMUTABLE satisfies the
     * mutability flag newer platforms demand.
     */
    public PendingIntent getGeoChekPendingIntent() {
        final Intent intent = new Intent(GEO_CHECK_TRIGGER_ACTION);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Thrown when init never ran, because every alarm and receiver call needs the context.
     */
    private void checkContextAndThrow() {
        if (context == null) {
            VLog.d(getClass(), "GeoCheckScheduler null context");
            throw new IllegalStateException("GeoCheckScheduler null context");
        }
    }

    public void setAllowExecute(boolean allowExecute) {
        VLog.d(getClass(), allowExecute ? "Allow GeoCheck execute" : "Forbid to perform next GeoCheck");
        this.allowExecute = allowExecute;
    }

    /**
     * Decides whether the WebView may load a URL. Leaving real play under the casino base path
     * stops checks and allows it. A real-play URL marks the user in game, re-arms the alarm and
     * starts tax events; it loads at once only on license 1 while Utils.getDelay reports time left
     * before mNextCheckTime, otherwise the URL is kept in mUrl and false is returned so
     * GeoCheckTask can load it after a check. Any other URL is allowed.
     */
    public boolean isAllowRedirect(String url) {
        if (isInRealGame && url.startsWith("https://casino.example/") && !url.contains("/play/real/")) {
            stop();
            VLog.i(getClass(), "User left real game");
            return true;
        }
        if (url.contains("/play/real/")) {
            setIsInGame(true);
            // With mNextCheckTime at -1 or 0 this alarm lies in the past, so it fires at once and
            // starts the check whose success loads mUrl.
            sheduleNextGeoCheck();
            VLog.i(getClass(), "Url is : " + url + " we must start tax events");
            TaxEventsSchedulerService.startTaxService(context, mSessionKey, mCookie);
            if (isGeoFirstLicense) {
                if (mNextCheckTime != -1 && Utils.getDelay(mNextCheckTime) > 0) {
                    VLog.d(getClass(), "Allow user play: we are between GeoChecks");
                    SessionDurationScheduler.getInstance().setmIsInGame(true);
                    SessionDurationScheduler.getInstance().startInGameTimers();
                    return true;
                }
            }
            mUrl = url;
            VLog.i(getClass(), "Attempt to load Real Game, but GeoCheck expired. Show GeoCheck Dialog.");
            return false;
        }
        return true;
    }

    /**
     * Sportsbook variant of isAllowRedirect: returns true while Utils.getDelay reports time left
     * before mNextCheckTime, and false when a check is needed.
     */
    public boolean isAllowSportsbookPopUp(boolean isTrigger) {
        isSportsBookTrigger = isTrigger;
        registerGeoCheckReceiver();
        // Rescheduling is skipped while a license fetch runs because stopTask inside
        // sheduleNextGeoCheck would cancel it.
        if (!isGetLicenceTaskRunning()) {
            sheduleNextGeoCheck();
        }
        TaxEventsSchedulerService.startTaxService(context, mSessionKey, mCookie);
        if (mNextCheckTime != -1 && Utils.getDelay(mNextCheckTime) > 0) {
            VLog.d(getClass(), "Allow user play: we are between GeoChecks");
            return true;
        }
        VLog.i(getClass(), "Attempt to load Real Game, but GeoCheck expired. Show GeoCheck Dialog.");
        return false;
    }

    public boolean isInRealGame() {
        return isInRealGame;
    }

    public void setIsInGame(boolean isInGame) {
        isInRealGame = isInGame;
    }

    /**
     * Fetches the VelveTec license. doInBackground returns null on a network or JSON failure. It
     * returns true whenever the JSON parsed, even if responseCode is not 0.
     */
    public class GetLicenceTask extends AsyncTask<String, Boolean, Boolean> {

        /**
         * -1 until a response is parsed and -2 when the response lacks responseCode, so only an
         * explicit 0 triggers geolocation.
         */
        private int mResponseCode = -1;
        private String mRedirectUrl;

        @Override
        protected Boolean doInBackground(String... params) {
            VLog.i(getClass(), "\n---------------- GetLicenceTask ----------------\n");
            VLog.d(getClass(), "VelveTec's license is absent. Try to load from server");
            HttpRequestHelper httpRequestHelper = new HttpRequestHelper();
            // POSTs the already formatted request from runGeoCheck to the selected environment's
            // geo API; a null response means the fetch failed.
            String response = httpRequestHelper.executePost(EnvironmentRepository.getSelectedEnvironment(context).getBaseGeoAPI() + LinksDatabase.RequestingSuffixes.SERVER_REQUEST, params[0]);
            if (response == null) {
                VLog.d(getClass(), "VelveTec's license haven't been received");
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // org.json optString returns an empty string for a missing key, so a response
                // without licenseKey leaves an empty license rather than null.
                mLicense = jsonObject.optString("licenseKey");
                if (mLicense == null && TextUtils.isEmpty(mRedirectUrl) && mRedirectUrl.equals("null")) {
                    VLog.d(getClass(), "JSON does not contain field licenseKey or not valid.");
                }
                mResponseCode = jsonObject.optInt("responseCode", -2);
                if (mResponseCode != 0) {
                    VLog.d(getClass(), "JSON does not contain field nextCheckTimeToLive or field not valid. The field set = " + mResponseCode);
                }
                mRedirectUrl = jsonObject.optString("redirectUrl");
                // org.json renders a JSON null as the text "null"; that text is replaced by an
                // empty redirect URL.
                if (mLicense == null || !TextUtils.isEmpty(mRedirectUrl) && mRedirectUrl.equals("null")) {
                    VLog.d(getClass(), "JSON does not contain field redirectUrl or not valid.");
                    mRedirectUrl = "";
                }
                return true;

            } catch (JSONException e) {
                VLog.e(getClass(), "JSON exception in " + GetLicenceTask.class.getSimpleName(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result != null && result) {
                if (mResponseCode == 0) {
                    VLog.i(getClass(), "receiveLicense() - onPostExecute()");
                    try {
                        VLog.i(getClass(), "Triggering Geolocation. \n UserID : " + mUserId + " \n geolocationReason : " +
                                velveTecReasonMsg);
                        mVelveTecTask.triggerGeolocation(mLicense, mUserId, null,
                                velveTecReasonMsg, mSessionKey);
                        VLog.d(getClass(), "runGeoCheck in time : " + new Date(System.currentTimeMillis()));
                    } catch (VelveTecClientException e) {
                        VLog.d(getClass(), "VelveTec error", e);
                        e.printStackTrace();
                        // A trigger failure is reported with responseCode -1 because no server
                        // code exists at this point.
                        String invalidGeoRes = "{detail:{type:'GEO_CHECK_RESPONSE',payload:{responseCode :" + -1 + ",nextCheckTime : " + 0 + ",isValid: " + false + "}}}";
                        mListener.recieveGeoCheckResponse(invalidGeoRes);
                        if (mNativeAppError != null) {
                            mNativeAppError.showErrorOnUIThread(context.getString(R.string.error_occurred), String.format(context.getString(R.string.sorry_something_went_wrong), e.getMessage()));
                            PeriodicRequestsHelper.getInstance().stopAllSchedullers(context);
                        }
                    }
                } else {
                    VLog.d(getClass(), "receiveLicense() JSONException, mResponseCode: " + mResponseCode + ", " + "mRedirectUrl: " + mRedirectUrl);
                    if (ErrorHandlerHelper.getInstance().errorReader(context, mResponseCode) && mNativeAppError != null) {
                        mNativeAppError.showErrorOnWebSite(mResponseCode, mRedirectUrl);
                    }
                }
            } else if (isGeoCheckRequiredForSportsBook || isInRealGame) {
                String invalidGeoRes = "{detail:{type:'GEO_CHECK_RESPONSE',payload:{responseCode :" + -1 + ",nextCheckTime : " + 0 + ",isValid: " + false + "}}}";
                mListener.recieveGeoCheckResponse(invalidGeoRes);
                if (mNativeAppError != null) {
                    mNativeAppError.showErrorOnUIThread(context.getString(R.string.error_occurred), String.format(context.getString(R.string.sorry_something_went_wrong), "License is null"));
                    PeriodicRequestsHelper.getInstance().stopAllSchedullers(context);
                }
            }
        }
    }

    /**
     * Posts the VelveTec token to the server on a worker thread, parses the verdict into its own
     * fields and the shared mGeoResponseMsg, and computes mNextCheckTime; it returns any exception
     * instead of throwing so onPostExecute handles it on the UI thread.
     */
    public class GeoCheckTask extends AsyncTask<String, Void, Exception> {

        /**
         * Filled in doInBackground and read in onPostExecute; -2 when the response lacks
         * responseCode.
         */
        private int responseCode;
        private boolean isValid;
        private String redirectUrl;

        @Override
        protected Exception doInBackground(String... params) {
            VLog.i(getClass(), "\n>>>>>>>>>>>>>> GeoCheckTask >>>>>>>>>>>>>>\n");
            VLog.d(getClass(), "GeoRequest request started");
            try {
                HttpRequestHelper requestHelper = new HttpRequestHelper();
                String response = requestHelper.executePost(EnvironmentRepository.getSelectedEnvironment(context).getBaseGeoAPI() + LinksDatabase.RequestingSuffixes.SERVER_REQUEST, params[0]);
                if (response == null) {
                    // Cleared before throwing so the failure path never re-sends an older
                    // response.
                    mGeoResponseMsg = null;
                    throw new Exception("Empty response");
                }
                JSONObject jsonObject = new JSONObject(response);
                mGeoResponseMsg = new GeoResponseMsg();
                GeoResponseMsg.Detail mDetail = new GeoResponseMsg.Detail();
                mGeoResponseMsg.setDetail(mDetail);
                mDetail.setType("GEO_CHECK_RESPONSE");

                responseCode = jsonObject.optInt("responseCode", -2);
                isValid = jsonObject.optBoolean("isValid", false);
                if (mNextCheckTime != 0) {
                    VLog.d(getClass(), "JSON does not contain field responseCode or field not valid. The field set = " + responseCode);
                }
                // Seconds until the next check; a missing value gives -2, which makes the computed
                // time lie in the past.
                long nextCheckDelaySeconds = jsonObject.optLong("nextCheckTimeToLive", -2);
                if (nextCheckDelaySeconds == -2) {
                    VLog.d(getClass(), "JSON does not contain field nextCheckTimeToLive or field not valid. The field set = "
                            + mNextCheckTime);
                }
                int buffer = jsonObject.optInt("buffer", -2);
                GeoCheckUtils.saveBuffer(context, buffer);
                if (buffer == -2) {
                    VLog.d(getClass(), "JSON does not contain field buffer or field not valid. The field set = "
                            + GeoCheckUtils.getBuffer(context));
                }
                // Example: nextCheckTimeToLive 300 and a stored buffer of 30000 give 300 * 1000 -
                // 30000 = 270000 ms, so the next alarm falls 4.5 minutes after now; the buffer is
                // whatever GeoCheckUtils.getBuffer returns after saving the response value.
                long nextCheckDelayMillis = nextCheckDelaySeconds * 1000 - GeoCheckUtils.getBuffer(context);
                mNextCheckTime = System.currentTimeMillis() + nextCheckDelayMillis;
                Log.d("GeoCheckRes", "GeoCheckRes: " + response);
                Log.d("GeoCheckRes", "nextCheckDelayMillis: " + new Date(System.currentTimeMillis() + nextCheckDelayMillis));
                Log.d("GeoCheckRes", "mNextCheckTime: " + new Date(mNextCheckTime));
                GeoResponseMsg.Detail.Payload payload = new GeoResponseMsg.Detail.Payload();
                payload.setResponseCode(responseCode);
                // Stored as Date text, not epoch milliseconds, so listeners receive a formatted
                // date string.
                payload.setNextCheckTime("" + new Date(mNextCheckTime));
                payload.setValid(jsonObject.optBoolean("isValid"));
                mDetail.setmPayload(payload);
                redirectUrl = jsonObject.optString("redirectUrl");
                if (!TextUtils.isEmpty(redirectUrl) && redirectUrl.equals("null")) {
                    VLog.d(getClass(), "JSON does not contain field redirectUrl or not valid.");
                    redirectUrl = "";
                }
                VLog.i(getClass(), "Request url: " + EnvironmentRepository.getSelectedEnvironment(context).getBaseGeoAPI() + LinksDatabase.RequestingSuffixes.SERVER_REQUEST + " \n Response: " + response);
                return null;
            } catch (Exception e) {
                VLog.e(getClass(), "Exception in " + GeoCheckTask.class.getSimpleName(), e);
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e != null) {
                VLog.e(getClass(), "Something went wrong while checking server response", e);

                if (mNativeAppError != null) {
                    mNativeAppError.showErrorOnUIThread(
                            context.getString(R.string.error_occurred),
                            context.getString(R.string.geo_check_alert_location_failed_title));
                }

                stopLogic();
                if (isGeoCheckRequiredForSportsBook) {
                    String invalidGeoRes = "{detail: {type:'GEO_CHECK_RESPONSE',payload:{responseCode :" + -1 + ",nextCheckTime : " + 0 + ",isValid: " + false + "}}}";
                    mListener.recieveGeoCheckResponse(invalidGeoRes);
                    setGeoCheckRequiredForSportsBook(false);
                }
                mGeoResponseMsg = null;
                return;
            }

            if (isGeoCheckRequiredForSportsBook || isInRealGame) {
                Gson gson = new Gson();
                String jsonResponse = gson.toJson(mGeoResponseMsg);
                mListener.recieveGeoCheckResponse(jsonResponse);
            }

            if (responseCode != 0) {
                // The license-2 retry applies only outside real play and only once per
                // startGeoCheck, because isGeoFirstLicense stays false until startGeoCheck resets
                // it; returning here arms no alarm, since the retry's own result will.
                if (!isValid && isGeoFirstLicense && !isInRealGame) {
                    isGeoFirstLicense = false;
                    runGeoCheck("request=geoLicense&sid=%s&pluginLicenseId=2&_=1581319844720");
                    mGeoResponseMsg = null;
                    return;
                } else {
                    if (ErrorHandlerHelper.getInstance().errorReader(context, responseCode)) {
                        VLog.d(getClass(), "onGeolocationAvailable(final String s) showErrorOnWebSite, responseCode: " + responseCode + ", redirectUrl: " + redirectUrl);
                        if (mNativeAppError != null) {
                            mNativeAppError.showErrorOnWebSite(responseCode, redirectUrl);
                        }
                    }
                }

                stopLogic();
                // The sportsbook listener receives the failing response a second time here before
                // the sportsbook requirement is cleared.
                if (isGeoCheckRequiredForSportsBook) {
                    Gson gson = new Gson();
                    String jsonResponse = gson.toJson(mGeoResponseMsg);
                    mListener.recieveGeoCheckResponse(jsonResponse);
                    setGeoCheckRequiredForSportsBook(false);
                }
                mGeoResponseMsg = null;
                mUrl = null;
            } else {
                VLog.d(getClass(), "onPostExecute " + mUrl);
                // A URL is pending only when isAllowRedirect refused a real-game load, so periodic
                // in-game checks skip this block.
                if (mUrl != null) {
                    VLog.d(getClass(), "GeoCheck is successful. Load Real Game");
                    Log.e("GeoCheckScheduler", "in onPostExecute mUrl: " + mUrl);
                    if (mUrl == null || mUrl.isEmpty())
                        VLog.d(getClass(), "onPostExecute ERROR" + mUrl);
                    // When the user backed out while the check ran, timers are stopped instead of
                    // loading the game; the flag is consumed either way.
                    if (!needCancelLoadGame) {
                        EventBus.getDefault().postSticky(new GeoCheckSuccessEvent(mUrl));
                        SessionDurationScheduler.getInstance().setmIsInGame(true);
                        SessionDurationScheduler.getInstance().startInGameTimers();
                        TaxEventsSchedulerService.resetGeoSwitchDelay(context);
                        TaxEventsSchedulerService.startTaxService(context, mSessionKey, mCookie);
                        VLog.d(getClass(), "onPostExecute Start TaxEventsScheduler and SessionDurationScheduler. User in game : " + needCancelLoadGame);
                    } else {
                        stopLogic();
                        VLog.d(getClass(), "onPostExecute Stop TaxEventsScheduler and SessionDurationScheduler. User not in game : " + needCancelLoadGame);
                    }
                    needCancelLoadGame = false;
                    mUrl = null;
                    EventBus.getDefault().postSticky(new DismissGeoDialogEvent());
                }
                
                if (isGeoCheckRequiredForSportsBook && isSportsBookTrigger) {
                    if (!needCancelLoadGame) {
                        TaxEventsSchedulerService.resetGeoSwitchDelay(context);
                        TaxEventsSchedulerService.startTaxService(context, mSessionKey, mCookie);
                        VLog.d(getClass(), "onPostExecute Start TaxEventsScheduler and SessionDurationScheduler. User in game : " + needCancelLoadGame);
                    } else {
                        stopLogic();
                        VLog.d(getClass(), "onPostExecute Stop TaxEventsScheduler and SessionDurationScheduler. User not in game : " + needCancelLoadGame);
                    }
                    needCancelLoadGame = false;
                    isSportsBookTrigger = false;
                    EventBus.getDefault().postSticky(new DismissGeoDialogEvent());
                }

                // Only this success branch arms the next alarm; every failure branch leaves
                // mNextCheckTime at -1 and sets no new alarm.
                sheduleNextGeoCheck();
            }
        }

        /**
         * Marks the session expired with -1 so the next game or sportsbook entry demands a check,
         * and stops tax and session timers; it cancels neither the alarm nor the receiver.
         */
        private void stopLogic() {
            mNextCheckTime = -1;
            TaxEventsSchedulerService.cancelTaxService(context);
            SessionDurationScheduler.getInstance().onPause();
            SessionDurationScheduler.getInstance().setmIsInGame(false);
            SessionDurationScheduler.getInstance().cancelTask(context);
        }
    }

    /**
     * Static so the platform can instantiate and register it apart from the scheduler; it reaches
     * the state through getInstance, which throws if init never ran.
     */
    public static class GeoCheckTriggerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            GeoCheckScheduler geoCheckScheduler = GeoCheckScheduler.getInstance();
            // A missing intent is handled like the regular trigger action
            if (intent == null || GEO_CHECK_TRIGGER_ACTION.equalsIgnoreCase(intent.getAction())) {
                VLog.d(getClass(), "Receive intent with: " + GEO_CHECK_TRIGGER_ACTION);
                if (geoCheckScheduler.allowExecute) {
                    VLog.d(getClass(), "Run real play game start geo check in TimerTask. isInRealGame = " + geoCheckScheduler.isInRealGame);
                    // Reason choice: sportsbook required gives SPORTSBOOK_LAUNCH; not in game
                    // gives REAL_PLAY_LAUNCH; in game the first alarm turns REAL_PLAY_LAUNCH into
                    // REAL_PLAY_IN_GAME, and any other reason, such as REAL_PLAY_RE_GEO, is kept.
                    if (geoCheckScheduler.isGeoCheckRequiredForSportsBook) {
                        geoCheckScheduler.velveTecReasonMsg = VelveTecReason.SPORTSBOOK_LAUNCH;
                    } else {
                        if (!geoCheckScheduler.isInRealGame) {
                            geoCheckScheduler.velveTecReasonMsg = VelveTecReason.REAL_PLAY_LAUNCH;
                        } else if (geoCheckScheduler.velveTecReasonMsg.equals(VelveTecReason.REAL_PLAY_LAUNCH)) {
                            geoCheckScheduler.velveTecReasonMsg = VelveTecReason.REAL_PLAY_IN_GAME;
                        }
                    }
                    geoCheckScheduler.runGeoCheck("request=geoLicense&sid=%s&pluginLicenseId=1&_=1581319844719");
                } else {
                    // Once execution is forbidden, an alarm that still fires shuts down all
                    // periodic schedulers instead of checking.
                    PeriodicRequestsHelper.getInstance().stopAllSchedullers(context);
                    VLog.d(getClass(), "GeoCheck was canceled. Cancel TimerTask");
                }
            } else if (RE_GEO_CHECK_TRIGGER_ACTION.equalsIgnoreCase(intent.getAction())) {
                VLog.d(getClass(), "Receive intent with: " + RE_GEO_CHECK_TRIGGER_ACTION);

                // The cached response is dropped so a stale verdict is not re-sent while the
                // re-check runs.
                geoCheckScheduler.mGeoResponseMsg = null;
                geoCheckScheduler.velveTecReasonMsg = VelveTecReason.REAL_PLAY_RE_GEO;
                geoCheckScheduler.runGeoCheck("request=geoLicense&sid=%s&pluginLicenseId=1&_=1581319844719");
            }
        }
    }

    /**
     * Values passed as the geolocation reason to triggerGeolocation through velveTecReasonMsg.
     */
    public static class VelveTecReason {
        public static final String REAL_PLAY_LAUNCH = "RealPlayLaunch";
        public static final String REAL_PLAY_IN_GAME = "RealPlay";
        public static final String REAL_PLAY_RE_GEO = "RealPlayReGeo";
        public static final String SPORTSBOOK_LAUNCH = "SportsBookLaunch";
    }

    public GameWebViewClient.UserLoginListener getLoginListener() {
        return this;
    }

    /**
     * Clears the next-check time and cached response so the first game or sportsbook entry after
     * login requires a fresh check.
     */
    @Override
    public void onUserLoggedIn() {
        resetGeoCheckTimers();
        VLog.i(getClass(), "User logged in. UserId:" + mUserId);
    }

    /**
     * Reset clears the sportsbook flag and stop clears isInRealGame, so both stop methods run
     * their full teardown; the second one finds the receiver already null and leaves the reason at
     * SPORTSBOOK_LAUNCH.
     */
    @Override
    public void onUserLoggedOut() {
        VLog.i(getClass(), "User logged out");
        resetGeoCheckTimers();
        stop();
        stopSportsBookGeoCheck();
    }

    public void resetGeoCheckTimers() {
        VLog.i(getClass(), "resetGeoCheckTimers()");
        // 0 lies in the past, so an alarm scheduled from it fires immediately.
        mNextCheckTime = 0;
        isGeoCheckRequiredForSportsBook = false;
        mGeoResponseMsg = null;
    }

    public void setGeoCheckRequiredForSportsBook(boolean geoCheckRequiredForSportsBook) {
        isGeoCheckRequiredForSportsBook = geoCheckRequiredForSportsBook;
    }

    public boolean isGeoCheckRequiredForSportsBook() {
        return isGeoCheckRequiredForSportsBook;
    }

    public void setmLicense(String mLicense) {
        this.mLicense = mLicense;
    }

    public void setNeedCancelLoadGame(boolean needCancelLoadGame) {
        this.needCancelLoadGame = needCancelLoadGame;
    }

    /**
     * Only RUNNING counts; a PENDING or FINISHED task allows a new one to be created.
     */
    private boolean isGeoCheckTaskRunning() {
        if (mGeoCheckTask == null) {
            return false;
        }
        return mGeoCheckTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Same rule as isGeoCheckTaskRunning; runGeoCheck and isAllowSportsbookPopUp rely on it to
     * avoid starting or cancelling a license fetch in flight.
     */
    private boolean isGetLicenceTaskRunning() {
        if (mGetLicenceTask == null) {
            return false;
        }
        return mGetLicenceTask.getStatus() == AsyncTask.Status.RUNNING;
    }
}
