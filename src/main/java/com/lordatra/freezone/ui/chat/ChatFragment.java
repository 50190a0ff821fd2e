/*
 * Shows a chat for one channel: typed messages go out as JSON over a WebSocket, and other users'
 * channel messages come back and are appended. onCreate fixes the current user from the device's
 * ANDROID_ID and the engine's user label. onCreateView reads channelId, binds the RecyclerView to
 * the messages list and starts the socket with a ChatSocketListener, which subscribes once
 * connected and hands every text frame to handleIncomingMessage. Sent and received messages both
 * reach the screen through addMessage, and onDestroyView disconnects the socket.
 */
package com.lordatra.freezone.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.adapters.MessageAdapter;
import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.api.ChatMessage;
import com.lordatra.smi.R;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ChatFragment extends Fragment implements View.OnClickListener {
    private RecyclerView messageList;
    /**
     * The same list object is given to MessageAdapter, so rows appear by appending here and
     * notifying. It is made in onCreate, so it outlives a recreated view while the fragment lives.
     */
    private List<ChatMessage> messages;
    private MessageAdapter messageAdapter;
    private ChatUser currentUser;
    /**
     * Maps a sender id to an avatar index in 0..2, filled lazily by avatarIndexFor.
     */
    private Map<String, Integer> avatarIndexes;
    private Button sendButton;
    private EditText messageInput;
    /**
     * Package-private so ChatSocketListener can send the subscribe request on it.
     */
    WebSocket socket;
    /**
     * Comes from the "channelId" argument and stays null when the fragment has no arguments.
     */
    String channelId;

    /**
     * An empty or blank name yields an empty string, not "UN", because split gives one empty
     * element. One word keeps up to two letters ("Ann" gives "AN"); two or more words take the
     * first letter of each of the first two ("Ann Lee" or " Ann  Lee" gives "AL").
     */
    private static String initials(String name) {
        String initials = "UN"; //Unknown.
        String[] names = name.trim().split(" +");

        if (names.length == 1)
            initials = names[0].substring(0, Math.min(2, names[0].length()));
        else if (names.length > 1)
            initials = names[0].substring(0, 1) + names[1].substring(0, 1);

        return initials.toUpperCase();
    }

    /**
     * Case is ignored, so an id that differs only in letter case still counts as this device.
     */
    private boolean isCurrentUser(String userId) {
        return userId.equalsIgnoreCase(currentUser.getUserId());
    }

    /**
     * The new message has already been appended, so it is the last index.
     */
    private void scrollToBottom() {
        messageList.getAdapter().notifyItemInserted(messages.size() - 1);
        messageList.smoothScrollToPosition(messages.size() - 1);
    }

    /**
     * Gives each other sender a fixed avatar for the fragment's life. The first message from an id
     * draws 0, 1 or 2 and caches it, and later messages reuse it. For example, if "u1" first draws
     * 2, every later "u1" message also gets 2.
     */
    private int avatarIndexFor(String userId) {
        int avatarIndex;

        if(avatarIndexes.containsKey(userId)) {
            avatarIndex = avatarIndexes.get(userId);
        } else {
            avatarIndex = new SecureRandom().nextInt(3);
            avatarIndexes.put(userId, avatarIndex);
        }

        return avatarIndex;
    }

    /**
     * Must run on the main thread, since it notifies the adapter. Initials are computed anew for
     * each message, and the timestamp is the local clock at add time. Own messages use the
     * constructor without an avatar index.
     */
    private void addMessage(String name, String content, String userId, boolean isCurrentUser) {
        String initials = initials(name);
        ChatUser chatUser = new ChatUser(initials, name, userId, isCurrentUser);

        if(isCurrentUser) {
            messages.add(new ChatMessage(content, chatUser,System.currentTimeMillis()));
        } else {
            messages.add(new ChatMessage(content, chatUser,System.currentTimeMillis(), avatarIndexFor(userId)));
        }

        scrollToBottom();
    }

    @Override
    public final void onClick(View view) {
        String message = messageInput.getText().toString();

        // An empty input does nothing; text made only of spaces still passes and is sent.
        if (message != null && !message.isEmpty()) {
            messageInput.setText("");

            try {
                JSONObject json = new JSONObject();

                String name = currentUser.getName();
                json.put("content", message);
                json.put("action", "sendMessage");
                json.put("name", name);
                json.put("userId", currentUser.getUserId());
                json.put("channelId", channelId);

                // The message is shown once the open socket has taken it; otherwise it goes back
                // into the input, to be sent again.
                if (!socket.isOpen()) {
                    throw new IOException("Chat not connected");
                }
                socket.sendText(json.toString());

                // Reached only when sendText returned without throwing. Own messages are shown
                // locally, not taken from the socket.
                addMessage(name, message, currentUser.getUserId(), true);
            } catch (Exception e) {
                messageInput.setText(message);
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messages = new ArrayList<>();

        // The ANDROID_ID becomes this user's id; it is sent with each message and compared against
        // incoming userIds.
        String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String label = FreeZoneEngine.getInstance().getUserLabel();

        currentUser = new ChatUser(initials(label), label, deviceId, true);

        avatarIndexes = new HashMap<>();
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle arguments = this.getArguments();

        if (arguments != null) {
            // Read on each view creation, before the socket that subscribes with it is made.
            channelId = arguments.getString("channelId");
        }

        View view = inflater.inflate(R.layout.fragment_chat_message_list, container, false);
        messageList = view.findViewById(R.id.reyclerview_message_list);
        messageInput = view.findViewById(R.id.edittext_chatbox);
        sendButton = view.findViewById(R.id.button_chatbox_send);
        this.messageAdapter = new MessageAdapter(this.messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(this.messageAdapter);
        sendButton.setOnClickListener(this);

        WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(5000);

        try {
            // The URL comes from the freezone.chat.url system property, or else a built-in
            // default.
            socket = factory.createSocket(System.getProperty("freezone.chat.url", "wss://chat.example/dev"));
            socket.addListener(new ChatSocketListener(this));
            // Returns at once; connecting and the later subscribe happen on the library's threads.
            // If createSocket throws, only the stack trace is printed and the view is still
            // returned.
            socket.connectAsynchronously();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        if (socket != null) {
            // A fresh socket is created by the next onCreateView, so each view has its own
            // connection.
            socket.disconnect();
        }
        super.onDestroyView();
    }

    /**
     * Called from the socket listener's thread; the message is added on the main thread. Any
     * message missing one of the four keys, or not valid JSON, is silently dropped.
     */
    public final void handleIncomingMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            final String name = json.getString("name");
            final String content = json.getString("content");
            String event = json.getString("event");
            String userId = json.getString("userId");

            if (userId == null) {
                userId = "";
            }

            // Only channel_message events from other ids are shown; this device's own messages
            // were already added by onClick.
            boolean isCurrentUser = this.isCurrentUser(userId);

            if ("channel_message".equalsIgnoreCase(event) && !isCurrentUser) {
                // userId is reassigned above, so the anonymous Runnable needs a final copy of it.
                final String sender = userId;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        addMessage(name, content, sender, false);
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
