/*
 * Message-only progress screen: it inflates its layout and shows the "alert_message" argument in
 * the description view. It has no buttons, and its back-press hook returns true where the base
 * class returns false.
 */
package com.lordatra.freezone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordatra.smi.R;

public final class ProgressAlertFragment extends LordatraBaseFragment {


    @Override
    public final boolean onBackPressed() {
        return true;
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.progress_lordatra_alert, container, false);

        // Arguments must be set before the view is created; a missing message leaves the text
        // empty.
        Bundle bundle = getArguments();
        String message = bundle.getString("alert_message");

        TextView description = rootView.findViewById(R.id.description);
        description.setText(message);

        return rootView;
    }
}
