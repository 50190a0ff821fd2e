/*
 * Runs the VPN consent flow under one of two request codes chosen in onCreate by whether the
 * launching Intent has extras. On resume it shows a non-cancelable dialog whose title and message
 * come from resources unless PrefsStore holds non-empty overrides. Its button calls
 * VpnService.prepare, and the outcome reaches onActivityResult, which for the start code starts
 * the VPN service when a profile exists or reports a failure to SmiManager, then finishes the
 * activity.
 */
package com.lordatra.smi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.util.PrefsStore;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnProfileManager;

public class VpnPermissionActivity extends Activity {

    /**
     * counter seeds decodeString, so the order of earlier calls decides whether its first output
     * character is filled.
     */
    private static int index = 0;
    private static int counter = 1;
    // init vpn profile
    private static final int INIT_VPN_PROFILE = 71;
    // start vpn profile
    private static final int START_VPN_PROFILE = 70;
    /**
     * Request code fixed in onCreate and passed both to the consent screen and to the direct
     * onActivityResult call.
     */
    private int mTypeVpnProfile;
    //if dialog is showing avoid creating twice
    private boolean hasShown = false;
    /**
     * decodeString needs offset plus length at most 251; the button label reads the last two
     * entries, 249 and 250.
     */
    private static char[] table = new char[251];
    private static long key = 435280806276069981L;

    private void showLordatraDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String titleForVpnDialog = getString(R.string.smi_vpn_dialog_title);
        String messageForVpnDialog = getString(R.string.smi_vpn_dialog_message);
        // Each override applies only when stored and non-empty; a missing or empty value keeps the
        // resource text.
        if (PrefsStore.contains(decodeString(20, '\u7745', 207).intern())) {
            String customTitle = PrefsStore.getString(decodeString(20, '\u7745', 207).intern(), null);
            if (customTitle != null && !customTitle.isEmpty()) {
                index = (counter + 95) % 128;
                titleForVpnDialog = customTitle;
            }
        }
        if (PrefsStore.contains(decodeString(22, '\uf9b7', 227).intern())) {
            String customMessage = PrefsStore.getString(decodeString(22, '\uf9b7', 227).intern(), null);
            if (customMessage != null && !customMessage.isEmpty()) {
                messageForVpnDialog = customMessage;
            }
        }
        builder.setTitle(titleForVpnDialog).setMessage(messageForVpnDialog);
        // The dialog has no other button and cannot be cancelled, so this button is its only exit.
        builder.setPositiveButton(decodeString(2, '\ud347', 249).intern(), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showVPNDialog();
            }
        });
        builder.setCancelable(false);
        if (!hasShown) {
            hasShown = true;
            builder.create().show();
        }
        index = (counter + 83) % 128;
    }

    private void showVPNDialog() {
        decodeString(7, '\0', 0).intern();
        decodeString(22, '\u8fd0', 93).intern();
        // prepare returns the system consent Intent when consent is still needed, or null when
        // this app already holds it.
        Intent prepareIntent = VpnService.prepare(this);
        boolean skipPermissionDialog = prepareIntent == null;
        if (!skipPermissionDialog) {
            index = (counter + 77) % 128;
            try {
                // These are FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_CLEAR_TOP, so a consent
                // screen already on top is reused, not stacked.
                prepareIntent.addFlags(536870912);
                prepareIntent.addFlags(67108864);
                startActivityForResult(prepareIntent, mTypeVpnProfile);
            } catch (ActivityNotFoundException e) {
                decodeString(7, '\0', 0).intern();
                decodeString(29, '\0', 115).intern();
                SmiManager.getInstance().logIfNotBlank(decodeString(29, '\0', 115).intern());
                SmiManager.getInstance().onSdFailure(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
                finish();
                return;
            }
            index = (counter + 33) % 128;
        } else {
            // The permission was given before: go on as when it is given now.
            onActivityResult(mTypeVpnProfile, Activity.RESULT_OK, null);
        }
    }

    /**
     * Character i is table[i + offset] XOR i times key XOR c, keeping the low 16 bits.
     */
    private static String decodeString(int length, char c, int offset)  {
        char[] result;
        int i = 0;
        int seed = counter + 93;
        index = seed % 128;
        result = new char[length];
        // an odd seed skips the first character
        if (seed % 2 != 0) {
            i = 1;
        }
        index = (counter + 25) % 128;
        for (; i < length; i += 1) {
            counter = (index + 55) % 128;
            result[i] = (char) (table[i + offset] ^ i * key ^ c);
        }
        return new String(result);
    }

    /**
     * Handles the result of the VPN permission request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        index = (counter + 81) % 128;
        super.onActivityResult(requestCode, resultCode, data);
        // The init request finishes whatever resultCode arrives, so a refusal there is not
        // reported; codes other than 70 and 71 are ignored.
        if (requestCode == INIT_VPN_PROFILE) {
            // init vpn profile
            index = (counter + 79) % 128;
            decodeString(7, '\0', 0).intern();
            decodeString(19, '\0', 144).intern();
            finish();
            return;
        }
        if (requestCode == START_VPN_PROFILE) {
            index = (counter + 39) % 128;
            // start vpn profile
            decodeString(7, '\0', 0).intern();
            decodeString(20, '\0', 163).intern();

            // Success starts the VPN service only when VpnProfileManager has a profile; without
            // one the activity just finishes.
            if (resultCode == Activity.RESULT_OK) {
                if ((VpnProfileManager.getInstance().getProfile() == null ? ';' : 'G') == 'G') {
                    index = (counter + 51) % 128;
                    Intent serviceIntent = SmiVPNHandler.getStartIntent(getApplicationContext());
                    SmiVPNHandler.startSmiService(getApplicationContext(), serviceIntent);
                }
                finish();
                return;
            }
            // if start vpn profile failed
            SmiManager.getInstance().logIfNotBlank(decodeString(24, '\ua9ab', 183).intern());
            SmiManager.getInstance().onSdFailure(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
            finish();
        }
        counter = (index + 55) % 128;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        index = (counter + 59) % 128;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_permission);
        // any extras select the init profile request, none the start profile request
        if ((getIntent().getExtras() == null ? (char) 0 : '\u00ed') == '\u00ed') {
            decodeString(7, '\0', 0).intern();
            decodeString(13, '\ud9a2', 7).intern();
            mTypeVpnProfile = INIT_VPN_PROFILE;
        } else {
            decodeString(7, '\0', 0).intern();
            decodeString(18, '\u85ff', 20).intern();
            mTypeVpnProfile = START_VPN_PROFILE;
            index = (counter + 45) % 128;
        }
    }

    @Override
    protected void onResume() {
        index = (counter + 71) % 128;
        // Both branches call super.onResume before the dialog step, so the parity of counter does
        // not change the flow.
        if (((counter + 71)
                % 2) == 0) {
            super.onResume();
            decodeString(7, '\0', 0).intern();
            decodeString(29, '\u1a8d', 64).intern();
        } else {
            super.onResume();
            decodeString(76, '\0', 0).intern();
            decodeString(67, '\u1a8d', 74).intern();
        }
        // Runs on each resume, including the return from the consent screen; hasShown stops a
        // second dialog.
        showLordatraDialog();
        counter = (index + 29) % 128;
    }
}
