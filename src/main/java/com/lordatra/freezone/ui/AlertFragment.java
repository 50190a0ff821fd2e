/*
 * Single-button alert screen whose title, message, button label and alert id come from the
 * argument Bundle. A tap on the button area first pops the fragment back stack, then reports
 * button 1 with that alert id and no object to the listener given through setListener.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.R;

public final class AlertFragment extends LordatraBaseFragment {

    /**
     * Must be set through setListener before the button is tapped, since the click handler calls
     * it.
     */
    private DialogButtonListener listener;
    private View rootView;


    @Override
    public final boolean onBackPressed() {
        return true;
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_lordatra_alert, container, false);

        // Reads keys "alert_title", "alert_message", "alert_btn_text" and "alert_id"; a missing
        // string gives null text and a missing id gives 0.
        Bundle bundle = getArguments();
        String title = bundle.getString("alert_title");
        String message = bundle.getString("alert_message");
        String buttonText = bundle.getString("alert_btn_text");

        final int alertId = bundle.getInt("alert_id");

        TextView tvTitle = rootView.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(title);

        TextView description = rootView.findViewById(R.id.tv_dialog_message);
        description.setText(message);

        TextView button = rootView.findViewById(R.id.tv_dialog_button);
        button.setText(buttonText);

        // Kept so the anonymous click handler can reach this fragment's manager.
        final AlertFragment self = this;
        LinearLayout llButton = rootView.findViewById(R.id.ll_dialog_button);
        llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert is popped before the listener runs, so it is already gone when the
                // callback acts; with an empty back stack nothing is popped.
                if (self.getFragmentManager().getBackStackEntryCount() > 0)
                    self.getFragmentManager().popBackStackImmediate();
                // Button number 1 is the only value this alert sends, with a null object.
                listener.onDialogButtonClick(1, alertId, null);
            }
        });

        return rootView;
    }

    public final void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}
