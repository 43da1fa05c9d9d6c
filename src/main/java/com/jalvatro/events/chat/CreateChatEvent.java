/*
 * Wraps one User given at construction; there is no setter, so it cannot be replaced afterwards.
 */
package com.jalvatro.events.chat;

import com.jalvatro.utils.user.User;

public class CreateChatEvent {

    private User user;

    public CreateChatEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
