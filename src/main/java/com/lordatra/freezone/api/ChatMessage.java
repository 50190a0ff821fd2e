package com.lordatra.freezone.api;

import com.lordatra.freezone.ui.chat.ChatUser;

import retrofit2.Response;

/**
 * A chat message: its text, its sender, when it was sent and the sender's avatar index. It also
 * holds the success test for the Zero Mi Backend's responses.
 */
public final class ChatMessage{
    private int avatarIndex;
    private String text;
    private ChatUser sender;
    private long time;

    public ChatMessage() {
    }

    public ChatMessage(String text, ChatUser sender, long time) {
        this.text = text;
        this.sender = sender;
        this.time = time;
    }

    public ChatMessage(String text, ChatUser sender, long time, int avatarIndex) {
        this.text = text;
        this.sender = sender;
        this.time = time;
        this.avatarIndex = avatarIndex;
    }

    /**
     * Treats any code from 200 to 399 as success. This is wider than Response.isSuccessful, which
     * accepts 2xx only, and RetryCallback relies on it to decide whether to retry.
     */
    public static boolean isSuccessful(Response<?> response) {
        return response.code() >= 200 && response.code() < 400;
    }

    public final int getAvatarIndex() {
        return avatarIndex;
    }

    public final ChatUser getSender() {
        return sender;
    }

    public final long getTime() {
        return time;
    }

    public final String getText() {
        return text;
    }
}
