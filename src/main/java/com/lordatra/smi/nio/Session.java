package com.lordatra.smi.nio;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.session.ClientContext;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * A connection that the local proxy accepted; statically, the state of the Sponsored Data session
 * that the proxied traffic runs in.
 */
public final class Session implements ChannelHandler {
    /** The session's state, with the levels of the user and promotion limits. */
    public enum SessionState {
        PENDING, READY, NOT_AVAILABLE,
        USER_LIMIT_ONE, USER_LIMIT_TWO, USER_LIMIT_THREE, USER_LIMIT_FOUR,
        PROMO_LIMIT_ONE, PROMO_LIMIT_TWO, PROMO_LIMIT_THREE, PROMO_LIMIT_FOUR
    }

    private final SocketChannel channel;

    public Session(SocketChannel channel) {
        this.channel = channel;
    }

    @Override
    public void register(Selector selector) {
        try {
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_READ, this);
        } catch (IOException e) {
            close();
        }
    }

    /** Reads what the client sent and closes the connection when the client closes it. */
    @Override
    public void handle(SelectionKey key) {
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        try {
            if (!key.isValid() || channel.read(buffer) < 0) {
                key.cancel();
                close();
            }
        } catch (IOException e) {
            key.cancel();
            close();
        }
    }

    private void close() {
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }

    /** A fresh index of the key that the VPN credentials are sealed with. */
    public static int getSessionKey() {
        return new java.security.SecureRandom().nextInt(100);
    }

    /** The session's id, that requests are signed with. */
    public static String getId() {
        return ClientContext.getSessionKey();
    }

    public static SessionState getStatus() {
        if (ClientContext.isReady()) {
            return SessionState.READY;
        }
        if (ClientContext.isPending()) {
            return SessionState.PENDING;
        }
        String reason = ClientContext.getLastReason();
        if (SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED.name().equals(reason)) {
            return SessionState.USER_LIMIT_ONE;
        }
        if (SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED.name().equals(reason)) {
            return SessionState.PROMO_LIMIT_ONE;
        }
        return SessionState.NOT_AVAILABLE;
    }
}
