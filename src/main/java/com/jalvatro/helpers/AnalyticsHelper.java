/*
 * Fans each analytics call out to a list of trackers, so callers talk to one IAnalyticsTracker
 * while every registered tracker receives the same screen name or activity lifecycle callback. The
 * tracker list is built lazily on the first call rather than in the constructor, and each call
 * walks it in registration order.
 */
package com.jalvatro.helpers;

import android.app.Activity;
import android.content.Context;

import com.jalvatro.analytics.AnalyticsTrackerGN;
import com.jalvatro.analytics.IAnalyticsTracker;
import com.jalvatro.analytics.PribeLixTracker;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsHelper implements IAnalyticsTracker {

    private Context mContext;
    private List<IAnalyticsTracker> mTrackers;

    /**
     * Each call builds a new helper with its own tracker list; the return type hides the concrete
     * class from callers.
     */
    public static IAnalyticsTracker createAnalyticsHelper(Context context) {
        return new AnalyticsHelper(context);
    }


    private AnalyticsHelper(Context context) {
        mContext = context;
    }

    @Override
    public void sendEvent(String screenName) {
        for (IAnalyticsTracker tracker : getTrackers()) {
            tracker.sendEvent(screenName);
        }
    }

    @Override
    public void sendLoginEvent(String screenName) {
        for (IAnalyticsTracker tracker : getTrackers()) {
            tracker.sendLoginEvent(screenName);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        for (IAnalyticsTracker tracker : getTrackers()) {
            tracker.onCreate(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (IAnalyticsTracker tracker : getTrackers()) {
            tracker.onResume(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (IAnalyticsTracker tracker : getTrackers()) {
            tracker.onStop(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (IAnalyticsTracker tracker : getTrackers()) {
            tracker.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (IAnalyticsTracker tracker : getTrackers()) {
            tracker.onDestroy(activity);
        }
    }

    private List<IAnalyticsTracker> getTrackers() {
        // Rebuilt when null or empty; since two entries are added every time, this happens once
        // per helper, on its first call.
        if (mTrackers == null || mTrackers.size() == 0) {
            mTrackers = new ArrayList<>();
            // Analytics trackers are registered here
            mTrackers.add(AnalyticsTrackerGN.getInstance(mContext));
            // Registration order is dispatch order: AnalyticsTrackerGN sees each call before this
            // tracker does.
            mTrackers.add(PribeLixTracker.getInstance(mContext));
        }
        return mTrackers;
    }
}
