/*
 * Shows a list of apps as cards in a RecyclerView, followed by one extra row carrying a "know
 * more" message. getItemCount adds that row, getItemViewType marks it as type 1, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then either binds an app card
 * through AppCardViewHolder.bind or styles the message text. Each card gets an
 * AppCardClickListener that reports taps to the listener fragment, and binding the last app
 * reports it through onLastItemLoaded. Card images load through Picasso, with ImageLoadCallback
 * retrying a failed load once using a resolved URL.
 */
package com.lordatra.freezone.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.interfaces.AppListListener;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Recycler view adapter to display app cards
 */
public class AppCardItemAdapter
        extends RecyclerView.Adapter<AppCardItemAdapter.AppCardViewHolder> {

    /**
     * Log tag shared with ImageLoadCallback and ImageRetryCallback.
     */
    static String TAG = "[dmi]AppCardItemAdapter";
    /**
     * Receives card taps and last-item notices; package-private so AppCardClickListener can reach
     * it.
     */
    AppListListener listener;
    private Context context;
    /**
     * True until the first setItems call; its value is passed along to onLastItemLoaded.
     */
    private boolean initialLoad = true;
    /**
     * Null until setItems is called, which makes getItemCount report no rows; read directly by
     * AppCardClickListener at tap time.
     */
    List<AppModel> items;
    /**
     * Read once at construction from resources; bind uses it as the fallback for an empty limit or
     * unit.
     */
    private String noLimitLabel;

    public AppCardItemAdapter(Context context, Fragment listener) {
        this.context = context;
        // The fragment must implement AppListListener, or this cast throws ClassCastException.
        this.listener = (AppListListener) listener;
        noLimitLabel = this.context.getString(R.string.fz_no_limit);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        // One row per app plus the trailing message row: 3 apps give 4 rows, and an empty list
        // gives just the message row.
        return (items.size() == 0) ? 1 : (items.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The row after the last app is the message row, type 1; for 3 apps that is position 3,
        // and for an empty list it is position 0.
        if (position == items.size()) {
            return 1;
        }
        // App rows keep the default type, which RecyclerView.Adapter reports as 0.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppCardViewHolder holder, final int position)  {

        // Any exception while binding is printed, and the row keeps whatever it showed before.
        try {
            if (holder instanceof AppCardItemViewHolder) {
                holder.bind(items.get(position), position);
                // The listener keeps this bind-time position and looks the app up in the current
                // list when tapped.
                holder.cardLayout.setOnClickListener(new AppCardClickListener(this, position));

                // The last app is the row just before the "know more" row.
                if (position == items.size() - 1) {
                    listener.onLastItemLoaded(position, initialLoad);
                }
            } else { // "Know more" message
                TextView knowMoreView = holder.knowMoreView;

                String message = context.getString(R.string.fz_know_more_msg_1);


                // The link part starts at the first of these words found, checked in this order,
                // and runs to the end of the message.
                int spanStart = message.indexOf("Learn");

                if (spanStart < 0) {
                    spanStart = message.indexOf("Saber");
                }

                if (spanStart < 0) {
                    spanStart = message.indexOf("Aprende");
                }

                int spanEnd = message.length();

                SpannableString ss = new SpannableString(message);

                // When none of the words is found, spanStart stays -1 and the message is shown
                // unstyled.
                if (spanStart > 0) {
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.know_more_link)),
                            spanStart, spanEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Makes the link part tappable with no underline; the click itself does
                    // nothing.
                    ss.setSpan(new NoUnderlineClickableSpan(), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (knowMoreView != null) {
                    knowMoreView.setText(ss);
                    // LinkMovementMethod is what lets the clickable span receive taps.
                    knowMoreView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @NonNull
    @Override
    public AppCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create our holder
        if (viewType == 1) {
            // Type 1, from getItemViewType, is the message row; every other type becomes an app
            // card.
            View view = LayoutInflater.from(context).inflate(R.layout.item_know_more, parent, false);
            return new KnowMoreViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_layout, parent, false);
        return new AppCardItemViewHolder(view);
    }

    public void setItems(List<AppModel> items) {
        this.items = items;
        // Cleared before the redraw, so onLastItemLoaded receives false from here on.
        initialLoad = false;
        notifyDataSetChanged();
    }

    /**
     * Holds the views for both row kinds, since both subclasses share this constructor; a lookup
     * for an id the inflated layout lacks gives null.
     */
    @SuppressWarnings("WeakerAccess")
    public class AppCardViewHolder extends RecyclerView.ViewHolder {

        Context context;
        ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private RelativeLayout studentInfoLayout;
        private TextView episodeView;
        TextView knowMoreView;
        private ImageView studentIcon;

        RelativeLayout cardLayout;

        public AppCardViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.civ_card_item);
            nameView = itemView.findViewById(R.id.tv_card_name);
            cardLayout = itemView.findViewById(R.id.ll_item_card);
            studentInfoLayout = itemView.findViewById(R.id.rl_studentInfo);
            episodeView = itemView.findViewById(R.id.tv_episode);
            timeView = itemView.findViewById(R.id.tv_card_time);
            studentIcon = itemView.findViewById(R.id.iv_student);
            context = itemView.getContext();
            knowMoreView = itemView.findViewById(R.id.tv_know_more_message);
        }

        /**
         * Fills one app card; position decides whether a classroom app shows the student header.
         */
        public void bind(AppModel item, int position) {

            // An empty image link shows the placeholder that the layout supplies; a non-empty one is
            // loaded with a placeholder and the retry callback.
            if (item.getImageLink().isEmpty()) {
                // Cancelling drops any pending Picasso load for this recycled view, so it cannot
                // replace the placeholder later.
                Picasso.with(context).cancelRequest(avatarView);
                avatarView.setImageResource(R.drawable.ic_placeholder);
            } else {
                // On failure, ImageLoadCallback retries once with the URL resolved by
                // FreeZoneEngine.
                Picasso.with(context)
                        .load(item.getImageLink())
                        .placeholder(R.drawable.ic_placeholder)
                        .into(avatarView, new ImageLoadCallback(this, position, item));
            }


            String limit = item.getFupLimit();
            String unit = item.getFupType();
            if (unit == null || unit.isEmpty()) {
                unit = noLimitLabel;
            }
            if (limit == null || limit.isEmpty()) {
                limit = noLimitLabel;
            }

            nameView.setText(item.getName());

            // For classroom apps only the first row (position 0) shows the student header with the
            // education icon; later rows hide it. The time is always hidden for them. A recycled
            // row shows again what an earlier app hid.
            if (item.getCategory().equalsIgnoreCase("classroom")) {
                if (position > 0) { // display one student info as header
                    studentInfoLayout.setVisibility(View.GONE);
                }
                else {
                    studentInfoLayout.setVisibility(View.VISIBLE);
                    studentIcon.setImageResource(R.drawable.ic_education);
                    episodeView.setText(context.getString(R.string.fz_education));
                }
                timeView.setVisibility(View.GONE);

            } else {
                studentInfoLayout.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                // A missing asset title or timing sets empty text, clearing what a recycled row
                // showed.
                episodeView.setText(!TextUtils.isEmpty(item.getAssetTitle()) ? item.getAssetTitle() : "");
                if (!TextUtils.isEmpty(item.getAssetTiming())) {
                    timeView.setText(item.getAssetTiming());
                } else {
                    timeView.setText("");
                }
            }


        }
    }

    /**
     * View holder for app card items.
     */
    public final class AppCardItemViewHolder extends AppCardViewHolder {

        /**
         * App card rows; only holders of this class are bound as cards in onBindViewHolder.
         */
        public AppCardItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * View holder for know more - message
     */
    public final class KnowMoreViewHolder extends AppCardViewHolder {
        /**
         * The message row; onBindViewHolder styles its knowMoreView instead of calling bind.
         */
        public KnowMoreViewHolder(View v) {
            super(v);

        }
    }
}
