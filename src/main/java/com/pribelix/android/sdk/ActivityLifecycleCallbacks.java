/*
 * Keeps the Settings current-activity slot pointing at the activity in the foreground. A resumed
 * activity is stored. A paused, stopped or destroyed activity clears the slot only if it is still
 * the one stored. The settings field must be injected before the framework delivers any callback.
 */
package com.pribelix.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pribelix.android.sdk.internal.settings.Settings;

import javax.inject.Inject;

public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Inject
    Settings settings;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // no-op
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // no-op
    }

    @Override
    public void onActivityResumed(Activity activity) {
        settings.setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        checkAndClearCurrentActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        checkAndClearCurrentActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // no-op
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        checkAndClearCurrentActivity(activity);
    }

    private void checkAndClearCurrentActivity(final Activity activity) {
        // Identity check: A pauses, B resumes, then A stops, so the slot already holds B and A's
        // later stop must not wipe it.
        if (activity == settings.getCurrentActivity()) {
            settings.setCurrentActivity(null);
        }
    }

}
