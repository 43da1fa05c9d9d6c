/*
 * Shared shutdown step for the error and periodic-request helpers: it clears the in-game flags on
 * both schedulers, stops their tasks, then cancels the tax service. It is package-private, so only
 * code in this package can reach it.
 */
package com.jalvatro.helpers;

import android.content.Context;

import com.jalvatro.GeoCheckScheduler;
import com.jalvatro.SessionDurationScheduler;
import com.jalvatro.services.TaxEventsSchedulerService;

class BaseErrorHandler {

    void stopAllTasks(Context context) {
        GeoCheckScheduler.getInstance().setIsInGame(false);
        GeoCheckScheduler.getInstance().setGeoCheckRequiredForSportsBook(false);
        GeoCheckScheduler.getInstance().stopTask(context);
        SessionDurationScheduler.getInstance().setmIsInGame(false);
        SessionDurationScheduler.getInstance().cancelTask(context);
        TaxEventsSchedulerService.cancelTaxService(context);
    }
}
