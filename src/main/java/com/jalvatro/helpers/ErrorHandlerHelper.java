/*
 * Maps a server error code to a reaction and returns whether it counts as an error: codes 1, 100,
 * 101 and 102 post the lobby dialog event and return false, and any other code returns true. Every
 * code, handled or not, then stops all scheduled tasks.
 */
package com.jalvatro.helpers;

import android.content.Context;

import com.jalvatro.events.BackToLobbyDialogEvent;

import org.greenrobot.eventbus.EventBus;

public class ErrorHandlerHelper extends BaseErrorHandler {

    public static ErrorHandlerHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class defers creating the instance until the first getInstance call.
     */
    private static class SingletonHolder {
        private static final ErrorHandlerHelper instance = new ErrorHandlerHelper();
    }

    public boolean errorReader(Context context, int errorCode) {
        boolean errorOccurred = true;
        switch (errorCode) {
            case 1:
            case 100:
            case 101:
            case 102:
                // Ask the UI to present the back to lobby dialog
                EventBus.getDefault().postSticky(new BackToLobbyDialogEvent());
                errorOccurred = false;
            default:
                break;
        }
        stopAllTasks(context);
        return errorOccurred;
    }
}
