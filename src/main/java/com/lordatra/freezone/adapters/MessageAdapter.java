package com.lordatra.freezone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.api.ChatMessage;
import com.lordatra.smi.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Chat-style list: messages where the service is self use the sent layout, all others use the
 * received layout.
 */
public final class MessageAdapter extends RecyclerView.Adapter {

    private List<ChatMessage> messages;

    public MessageAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is a sent message and 2 a received one; onCreateViewHolder relies on these
        // two values.
        if (messages.get(position).getSender().isSelf()) {
            // If the current user is the sender of the message
            return 1;
        } else {
            // If some other user sent the message
            return 2;
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            // If the current user is the sender of the message
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
            // Initialize a new ViewHolder and return it
            return new MessageViewHolder(view);
        } else if (viewType == 2) {
            // If some other user sent the message
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_received, parent, false);
            // Initialize a new ViewHolder and return it
            return new MessageViewHolder(view);
        }
        // Reached only for a view type other than 1 or 2, which getItemViewType never returns.
        return null;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MessageViewHolder h = (MessageViewHolder) holder;
        final ChatMessage message = messages.get(position);

        if (message.getText() != null) {
            h.messageView.setText(message.getText());
        } else {
            h.messageView.setText("");
        }

        // The time is in epoch milliseconds and shown as a 12-hour time, e.g.
        // "Name • 03:05 PM".
        Date date = new Date(message.getTime());
        DateFormat formatter = new SimpleDateFormat("hh:mm aa");
        String nameTime = message.getSender().getName() + " \u2022 "+ formatter.format(date);

        h.nameTimeView.setText(nameTime);
        h.profileView.setText(message.getSender().getInitials());
        if (!message.getSender().isSelf()) {
            // Received names are coloured by avatar index: 0 yellow, 1 green, 2 blue; any other
            // index keeps the current background, which may come from a recycled row.
            if (message.getAvatarIndex() == 0) {
                h.profileView.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_yellow);
            } else if (message.getAvatarIndex() == 1) {
                h.profileView.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_green);
            } else if (message.getAvatarIndex() == 2){
                h.profileView.setBackgroundResource(R.drawable.shape_round_corner_chat_receiver_name_blue);
            }
        }


    }

    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView profileView;
        TextView nameTimeView;
        TextView messageView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            profileView = itemView.findViewById(R.id.profile);
            nameTimeView = itemView.findViewById(R.id.name_time);
            messageView = itemView.findViewById(R.id.chat_message);
        }
    }
}
