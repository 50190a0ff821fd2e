// Stand-in for the chat server (ChatFragment's wss://chat.example/dev) on this machine:
// "subscribeChannel" joins a channel, and "sendMessage" goes to the channel's other members.
package com.lordatra.stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class ChatServer extends WebSocketServer {
    private final Map<WebSocket, String> channels = new ConcurrentHashMap<>();
    final CountDownLatch listening = new CountDownLatch(1);

    ChatServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject request = new JSONObject(text);
            String channel = request.optString("channelId");
            if ("subscribeChannel".equals(request.optString("action"))) {
                channels.put(conn, channel);
            } else if ("sendMessage".equals(request.optString("action"))) {
                String message = new JSONObject().put("event", "channel_message")
                        .put("name", request.optString("name"))
                        .put("content", request.optString("content"))
                        .put("userId", request.optString("userId")).toString();
                for (Map.Entry<WebSocket, String> member : channels.entrySet()) {
                    if (member.getKey() != conn && member.getValue().equals(channel)) {
                        member.getKey().send(message);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        channels.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        listening.countDown();
    }
}
