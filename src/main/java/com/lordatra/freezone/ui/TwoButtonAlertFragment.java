/*
 * Two-button alert screen built from the argument Bundle: title, message, positive and negative
 * labels, an alert id and an optional Parcelable. Each button first pops the back stack, then
 * calls the listener, button 1 with the Parcelable and button 2 with null. SdLiveActivity uses it
 * for its limit alert and finishes on button 2.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.R;

public final class TwoButtonAlertFragment extends LordatraBaseFragment {

    /**
     * Must be set through setListener before either button is tapped.
     */
    private DialogButtonListener listener;
    private View rootView;

    /**
     * Returns true where the base class returns false.
     */
    @Override public final boolean onBackPressed() {
        return true;
    }

    @Override @Nullable public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = inflater.inflate(R.layout.frag_lordatra_alert_two_buttons, container, false);

        Bundle bundle = this.getArguments();

        // "alert_btn_text" fills the positive label and "alert_negative_btn_text" the negative
        // one; missing keys give null text.
        String title = bundle.getString("alert_title");
        String message = bundle.getString("alert_message");
        String positiveButtonText = bundle.getString("alert_btn_text");
        String negativeButtonText = bundle.getString("alert_negative_btn_text");

        final int alertId = bundle.getInt("alert_id");
        // With no "alert_parcelable_object" key the object is null; it is only handed on by the
        // positive button.
        final Parcelable parcelableObj = bundle.containsKey("alert_parcelable_object") ? bundle.getParcelable("alert_parcelable_object"): null;

        TextView titleTV = rootView.findViewById(R.id.tv_dialog_two_title);
        titleTV.setText(title);

        TextView messageTV = rootView.findViewById(R.id.tv_dialog_two_message);
        messageTV.setText(message);

        TextView positiveBtnTV = rootView.findViewById(R.id.tv_dialog_button_positive);
        positiveBtnTV.setText(positiveButtonText);

        TextView negativeBtnTV = rootView.findViewById(R.id.tv_dialog_button_negative);
        negativeBtnTV.setText(negativeButtonText);

        LinearLayout llInstructions = rootView.findViewById(R.id.ll_instructions);
        // The instructions section is always hidden in this alert.
        llInstructions.setVisibility(View.GONE);

        final TwoButtonAlertFragment self = this;
        LinearLayout positiveBtnLL = rootView.findViewById(R.id.ll_dialog_button_positive);
        positiveBtnLL.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                // Popping before the callback means the alert is gone when the listener acts, for
                // example before SdLiveActivity finishes on button 2.
                if(self.getFragmentManager().getBackStackEntryCount() > 0) {
                    self.getFragmentManager().popBackStackImmediate();
                }
                // Button 1 carries the Parcelable from the arguments, or null if none was given.
                listener.onDialogButtonClick(1, alertId, parcelableObj);
            }
        });

        LinearLayout negativeBtnLL = rootView.findViewById(R.id.ll_dialog_button_negative);
        negativeBtnLL.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                if(self.getFragmentManager().getBackStackEntryCount() > 0) {
                    self.getFragmentManager().popBackStackImmediate();
                }
                // Button 2 sends null even when an object was supplied.
                listener.onDialogButtonClick(2, alertId, null);
            }
        });

        return rootView;
    }

    public final void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}
