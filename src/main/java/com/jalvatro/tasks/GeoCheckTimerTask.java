package com.jalvatro.tasks;

import java.util.TimerTask;

/**
 * TimerTask that records whether runInTimer is running and whether any run has completed. The
 * flags are volatile, so other threads see them as the timer thread sets them.
 */
public abstract class GeoCheckTimerTask extends TimerTask {

    private volatile boolean isRun = false;
    private volatile boolean isFinished = false;

    @Override
    public void run() {
        isRun = true;
        try {
            runInTimer();
        } finally {
            // isFinished is never reset, so it stays true after the first run, even one that threw.
            isFinished = true;
            isRun = false;
        }
    }

    public boolean isRun() {
        return isRun;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public abstract void runInTimer();
}
