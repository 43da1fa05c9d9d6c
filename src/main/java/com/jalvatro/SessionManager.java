package com.jalvatro;

/**
 * What SessionTimerWorker asks to check the session: the check is SessionDurationScheduler's own
 * session-time request, which runs only while the user is in a game.
 */
public class SessionManager {

    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            // Made on first call; synchronized so one instance is shared.
            instance = new SessionManager();
        }
        return instance;
    }

    public void checkSession() {
        // The reconnect call makes the session-time request described above.
        SessionDurationScheduler.getInstance().reconnect();
    }
}
