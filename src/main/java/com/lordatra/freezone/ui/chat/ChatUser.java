/*
 * Holds one chat participant: display initials, name, id and whether it is this device's user.
 * Only the four-argument constructor sets them; the no-argument one leaves them null and false.
 */
package com.lordatra.freezone.ui.chat;

public final class ChatUser {
    private String initials;
    private String name;
    private String userId;
    private boolean self;

    public ChatUser() {}

    public ChatUser(String initials, String name, String userId, boolean self) {
        this.initials = initials;
        this.name = name;
        this.userId = userId;
        this.self = self;
    }

    public final String getInitials() {
        return initials;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getName() {
        return name;
    }

    public final boolean isSelf() {
        return self;
    }
}
