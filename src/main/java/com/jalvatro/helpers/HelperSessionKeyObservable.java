/*
 * Stores a session key; setting it only marks the Observable changed, so observers hear nothing
 * until notifyObservers is called.
 */
package com.jalvatro.helpers;

import java.util.Observable;

public class HelperSessionKeyObservable extends Observable {

    private String mSessionKey = null;

    public String getSessionKey() {
        return mSessionKey;
    }

    public void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
        super.setChanged();
    }
}
