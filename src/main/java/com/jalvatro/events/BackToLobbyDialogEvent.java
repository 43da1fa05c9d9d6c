/*
 * Data-free marker that ErrorHandlerHelper posts as a sticky event to request the lobby dialog.
 */
package com.jalvatro.events;

public class BackToLobbyDialogEvent {

    public BackToLobbyDialogEvent() {}
}
