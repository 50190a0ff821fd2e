/*
 * String adapter for a spinner whose last added item serves as a placeholder hint. getCount hides
 * that item, so the drop-down never offers it. Both views still treat position getCount() as the
 * hint: the closed spinner shows it as hint text, and a drop-down row for it uses a separate hint
 * layout. Every call inflates a fresh view and ignores convertView.
 */
package com.lordatra.reachall.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.reachall.R;
import com.lordatra.reachall.ReachAllApplication;

public class SpinnerAdapterUniversity extends ArrayAdapter<String>  {

    /**
     * Context used for inflating rows.
     */
    Context mContext;

    public SpinnerAdapterUniversity(@NonNull Context context, int resource) {
        super(context, resource);
        mContext = context;
    }

    // The last item is used as the hint and is not counted
    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: after adding "A", "B" and a hint, super reports 3 and this returns 2; an empty
        // adapter stays at 0.
        return count > 0 ? count - 1 : count;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Compared with the reduced count, so this matches only the hidden last item, for example
        // position 2 when three items were added.
        if (position == getCount()) {
            view = inflater.inflate(R.layout.spinner_hint_list_item_layout, parent, false);
        } else {
            view = inflater.inflate(R.layout.spinner_list_item, parent, false);
            TextView textView = view.findViewById(R.id.tv_spinner);
            textView.setText(this.getItem(position));
        }

        return view;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_list_item, parent, false);
        TextView textView = view.findViewById(R.id.tv_spinner);


        // The margin comes from the application resources, not from mContext.
        int margin=ReachAllApplication.getContext().getResources().getDimensionPixelSize(R.dimen._13ssp);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);

        // Reached when the hidden last item is selected: its string becomes hint text with empty
        // real text, left-aligned at 13sp.
        if (position == getCount()) {
            textView.setText("");
            textView.setHint(this.getItem(position));
            textView.setTextSize(13f);
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
        } else {
            textView.setText(this.getItem(position));
        }
        return view;
    }


}
