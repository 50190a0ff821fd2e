/*
 * Forwards socket events to ChatFragment. Once connected, it sends a subscribeChannel request for
 * the fragment's channelId. Every text frame goes to handleIncomingMessage, which does its own hop
 * to the main thread.
 */
package com.lordatra.freezone.ui.chat;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class ChatSocketListener extends WebSocketAdapter {
    private ChatFragment chatFragment;

    ChatSocketListener(ChatFragment chatFragment) {
        super();
        this.chatFragment = chatFragment;
    }

    @Override
    public final void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        super.onConnected(websocket, headers);
        // Subscribe to the fragment's channel once connected.
        try {
            JSONObject json = new JSONObject();
            json.put("action", "subscribeChannel");
            json.put("channelId", this.chatFragment.channelId);
            // Any failure building or sending this request is swallowed, leaving the socket
            // unsubscribed with no retry.
            this.chatFragment.socket.sendText(json.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public final void onTextMessage(WebSocket websocket, String text) {
        this.chatFragment.handleIncomingMessage(text);
    }
}
