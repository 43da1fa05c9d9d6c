package com.jalvatro;

import android.app.Application;

import androidx.work.Configuration;

import com.jalvatro.analytics.IAnalyticsTracker;
import com.jalvatro.helpers.AnalyticsHelper;
import com.jalvatro.utils.user.log.VLog;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.PribeLix;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;

/**
 * The application: sets up logging, creates the analytics tracker and starts the PribeLix SDK.
 * It also gives WorkManager its configuration, as the app starts WorkManager itself.
 */
public class CasinoApplication extends Application implements Configuration.Provider {

    private IAnalyticsTracker mAnalyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        clearAllLoggers();
        VLog.i(getClass(), new ProjectInfo(this).startApplicationLog());

        Options options = new Options();
        // The app key comes from resources, so each build can set its own key.
        options.appKey = getString(R.string.pribelix_app_key);
        // Tapping a notification opens MainActivity; a url in the push reaches it through the
        // intent.
        options.notificationActivity = MainActivity.class;
        options.notificationSmallIcon = R.drawable.ic_notification;
        options.notificationLargeAppIcon = R.drawable.ic_notification;
        PribeLix.init(this, options);
    }

    /**
     * Drops every appender the log4j loggers hold, so VLog writes nowhere.
     */
    public static void clearAllLoggers() {
        LogManager.resetConfiguration();
        // Without any appender, log4j warns that none could be found, so a NullAppender is added.
        Logger.getRootLogger().addAppender(new NullAppender());
    }

    /**
     * The tracker is made on first use; synchronized so only one is ever made.
     */
    public synchronized IAnalyticsTracker getAnalyticsTracker() {
        if (mAnalyticsTracker == null) {
            mAnalyticsTracker = AnalyticsHelper.createAnalyticsHelper(this);
        }
        return mAnalyticsTracker;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
