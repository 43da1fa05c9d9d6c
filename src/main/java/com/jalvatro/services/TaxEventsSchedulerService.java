/*
 * Polls a casino session-status endpoint every five seconds while a session key is known, using an
 * exact AlarmManager alarm that restarts this IntentService. Each handled intent copies the
 * session key and cookie into fields, re-arms the alarm first, and then sends one status request.
 * The response decides the follow-up: acknowledging a reality check that is due, logging out or
 * broadcasting a re-geo trigger on an IP change, or fetching and posting tax event notices through
 * sticky EventBus events. Terminate and locked-tax outcomes cancel the pending alarm, which ends
 * the loop; startTaxService begins polling and cancelTaxService stops it from outside.
 */
package com.jalvatro.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvatro.CasinoComponentLoader;
import com.jalvatro.GameWebViewClient;
import com.jalvatro.GeoCheckScheduler;
import com.jalvatro.Utils;
import com.jalvatro.events.tax_events.TaxEvent;
import com.jalvatro.events.tax_events.TaxIPSwitching;
import com.jalvatro.helpers.ErrorHandlerHelper;
import com.jalvatro.net.models.DismissGeoDialogEvent;
import com.jalvatro.net.models.realitycheck.IpStatus;
import com.jalvatro.net.models.realitycheck.RealityCheck;
import com.jalvatro.net.models.realitycheck.RealityCheckResponse;
import com.jalvatro.net.models.realitycheck.SessionRequest;
import com.jalvatro.net.models.realitycheck.SessionRequestData;
import com.jalvatro.net.models.realitycheck.TaxEventStatus;
import com.jalvatro.net.models.tax.TaxEventCheckResponse;
import com.jalvatro.net.models.tax.TaxResponse;
import com.jalvatro.util.DateUtils;
import com.jalvatro.utils.user.GeoCheckUtils;
import com.jalvatro.utils.user.log.VLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaxEventsSchedulerService extends IntentService {

    /**
     * The session key and cookie travel as extras on the alarm's intent, so each restarted service
     * instance gets them back from its intent rather than from earlier state.
     */
    private static final String KEY_TAX_EVENTS_SESSION_KEY = "com.ongame.androidwrapper.penncasino.KEY_TAX_EVENTS_SESSION_KEY";
    private static final String KEY_TAX_EVENTS_GEO_SWITCH_DELAY = "com.ongame.androidwrapper.penncasino.KEY_TAX_EVENTS_GEO_SWITCH_DELAY";
    private static final String KEY_SESSION_COOKIE = "com.ongame.androidwrapper.penncasino.KEY_SESSION_COOKIE";

    /**
     * Static, so all instances share it; it holds the wall-clock time of the most recently armed
     * alarm and is only written and logged.
     */
    private static long mLastScheduledTime;

    /**
     * The outstanding status request, set to null after a failure or when the service is
     * destroyed.
     */
    private Call<TaxResponse> mCall;
    private Call<RealityCheckResponse> mRealityCheckCall;
    private Call<TaxEventCheckResponse> mTaxEventCheckCall;
    private String mSessionKey, mCookie;
    /**
     * Rebuilt for each request from the DateUtils pattern and used only to format timestamps in
     * the geo log line.
     */
    private SimpleDateFormat sdf;

    /**
     * Created when the service object is constructed, so it posts to that thread's Looper; it runs
     * the delayed tax event posts.
     */
    private Handler handler = new Handler();

    public TaxEventsSchedulerService(String name) {
        super(name);
    }

    /**
     * The framework instantiates the service through this no-arg constructor, and IntentService
     * uses the class name as its worker thread name.
     */
    public TaxEventsSchedulerService() {
        super(TaxEventsSchedulerService.class.getSimpleName());
    }

    /**
     * Runs on the IntentService worker thread. With no extras nothing is re-armed, so the polling
     * loop stops after this run.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String sessionKey = intent.getExtras().getString(KEY_TAX_EVENTS_SESSION_KEY);
            String sessionCookie = intent.getExtras().getString(KEY_SESSION_COOKIE);
            mSessionKey = sessionKey;
            mCookie = sessionCookie;
            // Re-arming before the request means the next poll happens whether or not this request
            // succeeds; only cancelChecking or cancelTaxService breaks the cycle. An empty key
            // still re-arms here and start() then returns early.
            scheduleNextTaxChecking(this, sessionKey, sessionCookie);
            start();
        } else {
            VLog.d(getClass(), "Intent null. Do noting");
        }
    }

    /**
     * Request code 0 and the same component give every call the same PendingIntent identity.
     * FLAG_UPDATE_CURRENT overwrites the stored extras with the newest key and cookie, and
     * FLAG_IMMUTABLE keeps the sender from changing them. Extras are not part of PendingIntent
     * matching, so calls passing empty strings still refer to the armed alarm.
     */
    public static PendingIntent getTaxCheckingPendingIntent(Context context, String sessionKey, String sessionCookie) {
        Intent intentService = new Intent(context, TaxEventsSchedulerService.class);
        intentService.putExtra(KEY_TAX_EVENTS_SESSION_KEY, sessionKey);
        intentService.putExtra(KEY_SESSION_COOKIE, sessionCookie);
        return PendingIntent.getService(context, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Because one PendingIntent identity is reused, each call replaces any earlier pending alarm
     * instead of adding a second one, so at most one poll is queued.
     */
    public static void scheduleNextTaxChecking(Context context, String sessionKey, String cookie) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = getTaxCheckingPendingIntent(context, sessionKey, cookie);

        mLastScheduledTime = System.currentTimeMillis() + 5000L;

        // Before KitKat set() fired at the exact time; from KitKat it may be batched, so setExact
        // keeps the five-second spacing. RTC alarms do not wake a sleeping device and fire when it
        // next wakes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmMgr.set(AlarmManager.RTC, mLastScheduledTime, pendingIntent);
        } else {
            alarmMgr.setExact(AlarmManager.RTC, mLastScheduledTime, pendingIntent);
        }

        VLog.d(TaxEventsSchedulerService.class, "Scheduled tax checking at: " + new Date(mLastScheduledTime));

    }

    /**
     * start() is the only path from onHandleIntent to sendRequest, and this guard keeps requests
     * from going out without a session.
     */
    public void start() {
        // if session is null - than we are not logged in yet, don't need to do anything with tax events
        if (TextUtils.isEmpty(mSessionKey)) {
            VLog.d(getClass(), "Cant start TaxEventsScheduler. SessionKey is: " + mSessionKey + " .User not logged in. Do nothing.");
            return;
        }

        sendRequest();
    }

    private void sendRequest() {
        VLog.d(getClass(), "Send tax request. Session key present: " + !TextUtils.isEmpty(mSessionKey));
        VLog.d(getClass(), "Session Cookie present: " + !TextUtils.isEmpty(mCookie));
        sdf = new SimpleDateFormat(DateUtils.getCurrentDatePattern(this), Locale.US);
        if (TextUtils.isEmpty(mSessionKey)) {
            VLog.d(getClass(), TaxEventsSchedulerService.class.getSimpleName() + " session id empty or null");
        }
        // The request body nests empty IP status, tax event status and reality check objects; the
        // response is then read for the same three sections.
        SessionRequestData sessionRequestData = new SessionRequestData();
        SessionRequest sessionRequest = new SessionRequest();
        IpStatus ipStatus = new IpStatus();
        TaxEventStatus taxEventStatus = new TaxEventStatus();
        RealityCheck realityCheck = new RealityCheck();
        sessionRequest.setIpStatus(ipStatus);
        sessionRequest.setTaxEventStatus(taxEventStatus);
        sessionRequest.setRealityCheck(realityCheck);
        sessionRequestData.setSessionRequest(sessionRequest);

        VLog.d(getClass(), "Send session RequestData: " + new Gson().toJson(sessionRequestData));

        // The cookie is sent with its CSRF token extracted by Utils.getCookieToken, together with
        // a fixed endpoint URL.
        mCall = CasinoComponentLoader.getInstance()
                .getApiService(getApplicationContext())
                .getRealityCheckStatus(mCookie, Utils.getCookieToken(mCookie,
                        GameWebViewClient.SiteCookie.LG_CSRF_TOKEN), "https://pa.casinoweb.example/common/endpoint/", sessionRequestData);
        mCall.enqueue(new Callback<TaxResponse>() {
            @Override
            public void onResponse(Call<TaxResponse> call, Response<TaxResponse> response) {
                try {
                    // Set by a Terminate IP action or a locked tax status, and checked once after
                    // both branches so the alarm is cancelled a single time.
                    boolean needCancelChecking = false;
                    if (response.isSuccessful()) {
                        TaxResponse mTaxResponse = response.body();
                        // A nonzero status is an error code passed to ErrorHandlerHelper; nothing
                        // else in this response is processed and the alarm stays armed.
                        if (response.body().getStatus() != 0) {
                            ErrorHandlerHelper.getInstance().errorReader(getApplicationContext(), response.body
                                    ().getStatus());
                        } else {
                            if (mTaxResponse != null) {
                                String realityCheckDate = mTaxResponse.getData().getRealityCheckStatus().getNextCheck();
                                if (realityCheckDate != null && !realityCheckDate.isEmpty()) {
                                    Log.e("Next Reality Check Time", realityCheckDate);
                                    long mSysTime = System.currentTimeMillis();
                                    // nextCheck is parsed as a UTC time. If it is already past,
                                    // for example now 12:00:05 against 12:00:00, the
                                    // acknowledgement call runs; a future time waits for a later
                                    // poll.
                                    long realityCheckTime = Utils.getMillisInDate(realityCheckDate, "UTC");
                                    if (mSysTime >realityCheckTime)
                                        callRealityCheckAPI();
                                }
                                IpStatus ipStatus = mTaxResponse.getData().getIpStatus();
                                int ipAction = ipStatus.getAction();
                                boolean isChanged = mTaxResponse.getData().getIpStatus().isChanged();
                                String ipMessage = "";
                                // The IP branch and the tax branch are exclusive, so while the IP
                                // has changed the tax event status is not looked at on this poll.
                                if (isChanged) {
                                    ipMessage = mTaxResponse.getData().getIpStatus().getMessage();
                                    isChanged = mTaxResponse.getData().getIpStatus().isChanged();
                                    // 1 = terminate session, 3 = re-run geo check, 0 = none, -1 = undefined
                                    if (ipAction == TaxIPSwitching.SessionIPAction.Terminate) {
                                        needCancelChecking = true;
                                        // Order: dismiss any geo dialog, tell the login listener
                                        // the user logged out, then post the event carrying the
                                        // logout URL. Sticky posts reach subscribers that register
                                        // after the post.
                                        EventBus.getDefault().postSticky(new DismissGeoDialogEvent());
                                        GeoCheckScheduler.getInstance().getLoginListener().onUserLoggedOut();
                                        VLog.i(getClass(), "SessionIPAction is Terminate. Start terminate session( using url: " + "https://pa.casinoweb.example/logout/" + " ) and show dialog");
                                        EventBus.getDefault().postSticky(new TaxIPSwitching(ipAction, ipMessage, isChanged, "https://pa.casinoweb.example/logout/"));
                                    } else if (ipAction == TaxIPSwitching.SessionIPAction.Geo) {
                                        // The stored value is the earliest time a re-geo may fire;
                                        // the default 0 lets it fire at once. After a broadcast,
                                        // saveGeoSwitchDelay moves it forward so five-second polls
                                        // do not broadcast again straight away.
                                        long delay = getGeoSwitchDelay();
                                        VLog.i(getClass(), "Checking ipSwitchDelay. Is now( " + sdf.format(System.currentTimeMillis()) + " ) delay more or == than ipSwitchDelay( " + sdf.format(delay) + " )");
                                        if (System.currentTimeMillis() >= getGeoSwitchDelay()) {
                                            VLog.i(getClass(), "SessionIPAction is GEO. Send braodcast with RealPlayReGeo action: " + "com.ongame.androidwrapper.penncasino.RE_GEO_CHECK_TRIGGER_ACTION");
                                            Intent geoTriggerIntent = new Intent("com.ongame.androidwrapper.penncasino.RE_GEO_CHECK_TRIGGER_ACTION");
                                            sendBroadcast(geoTriggerIntent);
                                            saveGeoSwitchDelay();
                                        } else {
                                            VLog.i(getClass(), "Do nothing with GEO. IpSwitchDelay more than now");
                                        }
                                    } else if (ipAction == TaxIPSwitching.SessionIPAction.None) {
                                        VLog.i(getClass(), "SessionIPAction is None. Do nothing");
                                    } else if (ipAction == TaxIPSwitching.SessionIPAction.UNDEFINED) {
                                        VLog.i(getClass(), "SessionIPAction is undefined. Do nothing");
                                    }
                                } else {
                                    // IP unchanged: the tax event status decides between a
                                    // follow-up check and a blocking notice.
                                    TaxEventStatus taxEventStatus = mTaxResponse.getData().getTaxEventStatus();
                                    boolean taxLocked = taxEventStatus.getLocked();
                                    // Unlocked: a second endpoint is asked, by session key,
                                    // whether to notify; the alarm stays armed.
                                    if (!taxLocked) {
                                        mTaxEventCheckCall = CasinoComponentLoader.getInstance()
                                                .getApiService(getApplicationContext())
                                                .getTaxEventCheck(mSessionKey);
                                        mTaxEventCheckCall.enqueue(new Callback<TaxEventCheckResponse>() {

                                            @Override
                                            public void onResponse(Call<TaxEventCheckResponse> call, Response<TaxEventCheckResponse> response) {
                                                if (response.isSuccessful()) {
                                                    TaxEventCheckResponse mTaxEventCheckResponse = response.body();
                                                    if (mTaxEventCheckResponse != null && mTaxEventCheckResponse.getData() != null) {
                                                        final String message = mTaxEventCheckResponse.getData().getMessage();
                                                        final String button = mTaxEventCheckResponse.getData().getButton();
                                                        // The server delay is in seconds, so 4 becomes 4000
                                                        // ms before the event is posted.
                                                        final long delay = mTaxEventCheckResponse.getData().getDelay() * 1000L;
                                                        if (mTaxEventCheckResponse.getData().getNotify()) {
                                                            // Only posted when getNotify() is true; the URL is
                                                            // null because this response carries no link.
                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    EventBus.getDefault().postSticky(new TaxEvent(message, button, null, "TaxEventCheckCall", mSessionKey));
                                                                }
                                                            }, delay);
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<TaxEventCheckResponse> call, Throwable t) {

                                            }
                                        });

                                    } else {
                                        // Locked: polling stops and the notice with its link is
                                        // posted after the server's delay, for example 2 seconds
                                        // becomes 2000 ms.
                                        needCancelChecking = true;
                                        final String message = mTaxResponse.getData().getTaxEventStatus().getMessage();
                                        final String button = mTaxResponse.getData().getTaxEventStatus().getButton();
                                        // base URL without its trailing slash, followed by the relative tax event URL
                                        final String url = "https://pa.casinoweb.example/".substring(0, 28) + mTaxResponse.getData().getTaxEventStatus().getUrl();
                                        final int delay = (mTaxResponse.getData().getTaxEventStatus().getDelay()) * 1000;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                EventBus.getDefault().postSticky(new TaxEvent(message, button, url, "TaxRequestData", mSessionKey));
                                            }
                                        }, delay);
                                    }
                                }
                                // Cancelling removes the alarm armed at the start of
                                // onHandleIntent, so no further poll runs.
                                if (needCancelChecking) {
                                    cancelChecking();
                                }
                            }
                        }
                    } else {
                        VLog.i(getClass(), "Response not success. Tax request failed");
                        mCall = null;
                    }
                } catch (Exception ex) {
                    VLog.i(getClass(), "Something went wrong. Error while getting tax. In some extends in may be internet connection " + ex);
                    mCall = null;
                }
            }

            @Override
            public void onFailure(Call<TaxResponse> call, Throwable t) {
                VLog.w(getClass(), t);
                mCall = null;
            }
        });
    }

    /**
     * Sends the acknowledgement with the cookie and its CSRF token; a successful body is posted
     * sticky as-is for subscribers of that response type.
     */
    private void callRealityCheckAPI() {
        mRealityCheckCall = CasinoComponentLoader.getInstance()
                .getApiService(getApplicationContext())
                .getRealityCheckResponse(mCookie, Utils.getCookieToken(mCookie,
                        GameWebViewClient.SiteCookie.LG_CSRF_TOKEN), "https://pa.casinoweb.example/api/v2/account/reality-check/ack/");
        mRealityCheckCall.enqueue(new Callback<RealityCheckResponse>() {
            @Override
            public void onResponse(Call<RealityCheckResponse> call, Response<RealityCheckResponse> response) {
                if (response.isSuccessful() && response != null) {
                    EventBus.getDefault().postSticky(response.body());
                }
            }

            @Override
            public void onFailure(Call<RealityCheckResponse> call, Throwable t) {
                VLog.i(getClass(), "Something went wrong. Error while getting Reality Check API. " + t.getMessage());
            }
        });
    }

    /**
     * The empty extras still match the armed alarm because PendingIntent matching ignores extras.
     */
    public void cancelChecking() {
        VLog.d(getClass(), "cancelChecking()");
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            alarmMgr.cancel(getTaxCheckingPendingIntent(this, "", ""));
        }
    }

    /**
     * Only arms the alarm, so the first poll runs about five seconds later; an empty key never
     * starts the loop.
     */
    public static void startTaxService(Context context, String sessionKey, String cookie) {
        if (TextUtils.isEmpty(sessionKey)) {
            VLog.d(TaxEventsSchedulerService.class, "startTaxService. Session is null, do nothing. Session is : " + sessionKey);
            return;
        }
        scheduleNextTaxChecking(context, sessionKey, cookie);
    }

    /**
     * Stops a running instance and removes the pending alarm; doing only one would let a queued
     * alarm or the current run keep polling.
     */
    public static void cancelTaxService(Context context) {
        Intent intentService = new Intent(context, TaxEventsSchedulerService.class);
        context.stopService(intentService);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getTaxCheckingPendingIntent(context, "", "");
        if (alarmMgr != null) {
            alarmMgr.cancel(pendingIntent);
        }
    }

    /**
     * For example, at time T with a buffer of B ms the next re-geo is allowed at T + B + 5000.
     * commit() writes synchronously before the next poll reads it.
     */
    private void saveGeoSwitchDelay() {
        Utils.getSharedPreferences(this).edit().putLong(KEY_TAX_EVENTS_GEO_SWITCH_DELAY, System.currentTimeMillis() + GeoCheckUtils.getBuffer(this) + 5000L).commit();
    }

    /**
     * Storing 0 lets the next Geo action broadcast immediately, since any current time is at least
     * 0.
     */
    public static void resetGeoSwitchDelay(Context context) {
        Utils.getSharedPreferences(context).edit().putLong(KEY_TAX_EVENTS_GEO_SWITCH_DELAY, 0L).commit();
    }

    private long getGeoSwitchDelay() {
        return Utils.getSharedPreferences(this).getLong(KEY_TAX_EVENTS_GEO_SWITCH_DELAY, 0L);
    }

    /**
     * Only drops the reference; a request already enqueued is not cancelled and its callback may
     * still run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCall = null;
    }
}
