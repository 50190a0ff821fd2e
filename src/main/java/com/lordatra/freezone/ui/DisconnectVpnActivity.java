/*
 * Shows a two-button dialog that asks the user whether to disconnect free data, built from a
 * shared layout with its instructions section hidden. The back key is ignored, so the screen
 * closes only through one of the two buttons. The positive button routes a disconnect through
 * ProxyRouter with the last status string. The negative button marks the session as started, stops
 * the VPN service and clears the restarting flag. Both buttons then finish the activity.
 */
package com.lordatra.freezone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.smi.R;
import com.lordatra.smi.handler.ProxyRouter;
import com.lordatra.smi.handler.StatusStrings;
import com.lordatra.smi.internal.SmiManager;

public class DisconnectVpnActivity extends AppCompatActivity {
    /**
     * Left empty so back cannot dismiss the dialog without a choice.
     */
    @Override
    public void onBackPressed() {
        // Do Nothing
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disconnect_vpn_layout);
        final Activity activity = this;
        TextView disconnectTitle = findViewById(R.id.tv_dialog_two_title);
        disconnectTitle.setText(R.string.fz_title_disconnect_free_data);
        TextView disconnectMessage = findViewById(R.id.tv_dialog_two_message);
        disconnectMessage.setText(R.string.fz_description_disconnect_free_data);
        TextView positiveLabel = findViewById(R.id.tv_dialog_button_positive);
        positiveLabel.setText(R.string.fz_pos_button_disconnect_free_data);
        TextView negativeLabel = findViewById(R.id.tv_dialog_button_negative);
        negativeLabel.setText(R.string.fz_neg_button_disconnect_free_data);
        LinearLayout instructions = findViewById(R.id.ll_instructions);
        // The shared layout's instruction block is not used by this dialog.
        instructions.setVisibility(View.GONE);
        LinearLayout positiveButton = findViewById(R.id.ll_dialog_button_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProxyRouter.route(SmiManager.getInstance().getContext(), ProxyRouter.DisconnectMode.DISCONNECT, StatusStrings.getLastStatus());
                activity.finish();
            }
        });
        LinearLayout negativeButton = findViewById(R.id.ll_dialog_button_negative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false to stopVpnService, unlike the true that the web fragment passes
                // when it exits through back.
                SmiManager.getInstance().setStarted(true);
                SmiManager.getInstance().stopVpnService(false);
                SmiManager.getInstance().setRestarting(false);
                activity.finish();
            }
        });
    }
}
