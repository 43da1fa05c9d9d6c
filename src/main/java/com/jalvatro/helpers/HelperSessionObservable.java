/*
 * Holds four session values (start time, client time, delta, response code) for observers to read.
 * Every setter marks the object changed without notifying, so several setters can run before a
 * single notifyObservers call delivers one update covering them all.
 */
package com.jalvatro.helpers;

import java.util.Observable;

public class HelperSessionObservable extends Observable {

    private long mStartSessionTime;
    private long mClientTime;
    private long delta;
    private int mResponseCode;

    public long getmClientTime() {
        return mClientTime;
    }

    public void setmClientTime(long mClientTime) {
        this.mClientTime = mClientTime;
        super.setChanged();
    }

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
        super.setChanged();
    }

    public int getmResponseCode() {
        return mResponseCode;
    }

    public void setmResponseCode(int mResponseCode) {
        this.mResponseCode = mResponseCode;
        super.setChanged();
    }

    public long getmStartSessionTime() {
        return mStartSessionTime;
    }

    public void setmStartSessionTime(long mStartSessionTime) {
        this.mStartSessionTime = mStartSessionTime;
        super.setChanged();
    }
}
