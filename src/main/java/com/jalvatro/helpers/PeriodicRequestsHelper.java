/*
 * Singleton that exposes the base shutdown publicly, running the same stop sequence as
 * ErrorHandlerHelper without checking any code or posting events.
 */
package com.jalvatro.helpers;

import android.content.Context;

public class PeriodicRequestsHelper extends BaseErrorHandler{


    public static PeriodicRequestsHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final PeriodicRequestsHelper instance = new PeriodicRequestsHelper();
    }

    public void stopAllSchedullers(Context context){
        super.stopAllTasks(context);
    }
}
