package com.jalvatro.tasks;

import java.util.TimerTask;

/**
 * TimerTask that records whether runInTimer is running and whether any run has completed. The
 * flags are plain fields, not volatile.
 */
public abstract class GeoCheckTimerTask extends TimerTask {

    private boolean isRun = false;
    private boolean isFinished = false;

    @Override
    public void run() {
        isRun = true;
        runInTimer();
        // isFinished is never reset, so it stays true after the first completed run.
        isFinished = true;
        isRun = false;
    }

    public boolean isRun() {
        return isRun;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public abstract void runInTimer();
}
