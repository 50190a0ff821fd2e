// Stand-in for the expandable RecyclerView library (com.thoughtbot.expandablerecyclerview): groups that expand to show their children and collapse again.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
