/*
 * Shows FAQ topics as expandable groups, each opening to its description rows, built on the
 * expandable RecyclerView library's adapter. Group rows show the topic title and child rows show
 * description text taken from the group's FAQDescription list. Expanding or collapsing a topic
 * turns its arrow half a turn and hides or shows the separator under the title.
 */
package com.lordatra.freezone.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatra.freezone.model.FAQDescription;
import com.lordatra.smi.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public final class FAQItemAdapter extends ExpandableRecyclerViewAdapter<FAQItemAdapter.FAQGroupViewHolder, FAQItemAdapter.FAQChildViewHolder> {

    @Override
    public FAQGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_faq_topic, parent, false);
        return new FAQGroupViewHolder(view);
    }

    @Override
    public FAQChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_faq_description, parent, false);
        return new FAQChildViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(FAQChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The cast holds because the constructor only accepts FAQGroup lists; childIndex picks the
        // description within that group.
        final FAQDescription category = ((FAQGroup) group).getItems().get(childIndex);
        holder.descriptionView.setText(category.getText());
    }

    @Override
    public void onBindGroupViewHolder(FAQGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        // The title is the topic string passed to the FAQGroup constructor.
        holder.titleView.setText(group.getTitle());
    }

    public final class FAQGroupViewHolder extends GroupViewHolder {

        TextView titleView;
        private ImageView arrowView;
        private View separatorView;

        public FAQGroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_faq_topic);
            arrowView = itemView.findViewById(R.id.iv_up_down);
            separatorView = itemView.findViewById(R.id.view_seperator_topic);
        }

        @Override
        public void collapse() {
            // Turns the arrow from 180 back to 360 degrees about its centre over 300 ms.
            RotateAnimation rotate =
                    new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setRepeatCount(0);
            rotate.setDuration(300);
            // Keeps the arrow at its end angle once the animation finishes instead of snapping
            // back.
            rotate.setFillAfter(true);
            arrowView.startAnimation(rotate);
            // The separator shows only while the topic is collapsed.
            separatorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void expand() {
            // The reverse of collapse, 360 to 180 degrees, so the arrow stays turned half over
            // while the topic is open.
            RotateAnimation rotate =
                    new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setRepeatCount(0);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            arrowView.startAnimation(rotate);
            separatorView.setVisibility(View.GONE);
        }
    }

    public final class FAQChildViewHolder extends ChildViewHolder {

        TextView descriptionView;

        public FAQChildViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.tv_faq_description);
        }
    }

    public FAQItemAdapter(List<FAQGroup> groups) {
        super(groups);
    }

    /**
     * Pairs a topic title with its list of descriptions for the expandable adapter.
     */
    public static class FAQGroup extends ExpandableGroup<FAQDescription> {

        public FAQGroup(String topic, List<FAQDescription> descriptions) {
            super(topic, descriptions);
        }
    }
}
