/*
 * A background task that runs the shared session manager's session check once per execution and
 * reports success whenever that call returns.
 */
package com.jalvatro;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SessionTimerWorker extends Worker {

    public SessionTimerWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        SessionManager.getInstance().checkSession();
        return Result.success();
    }
}
