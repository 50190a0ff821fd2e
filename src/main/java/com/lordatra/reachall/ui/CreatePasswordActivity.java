/*
 * Lets a signed-in Firebase user set a new password, then moves on to the main screen. onCreate
 * wires the views and a TextWatcher that shows a tick once the password field reaches six
 * characters. Tapping proceed runs changePassword, which validates both fields and calls
 * FirebaseUser.updatePassword. On success stopVpnConnectionAndLaunchMainActivity either opens
 * MainActivity at once or first stops the SmiVpnSdk connection and waits on a background thread
 * until VpnStatus reports it disconnected.
 */
package com.lordatra.reachall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.R;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.reachall.utils.Utility;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiVpnSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import de.blinkt.openvpn.core.VpnStatus;

public class CreatePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "CreatePasswordActivity";

    private EditText mEtPassword, mEtConfirmPassword;
    private TextView mTvProceed;
    private TextView mTvAtleastSixChars;
    private ImageView mIvCheckTrue;
    private FirebaseAuth mFirebaseAuth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();

        }

        mFirebaseAuth = FirebaseAuth.getInstance();
        mEtPassword = findViewById(R.id.et_create_pass);
        mEtConfirmPassword = findViewById(R.id.et_confirm_pass);
        mTvProceed = findViewById(R.id.tv_proceed);
        mTvAtleastSixChars = findViewById(R.id.tv_atleast_six_char);
        mIvCheckTrue = findViewById(R.id.iv_check_true);

        mTvProceed.setOnClickListener(this);

        // The tick starts hidden; the watcher below is the only code that shows it again.
        mIvCheckTrue.setVisibility(View.GONE);

        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the untrimmed text, so "abc12 " (six characters) shows the tick even
                // though changePassword trims it to five and reports a length error.
                if (mEtPassword.getText().length() >= 6) {
                    mIvCheckTrue.setVisibility(View.VISIBLE);
                    mTvAtleastSixChars.setTextColor(getResources().getColor(R.color.six_char_check));
                } else {
                    mIvCheckTrue.setVisibility(View.GONE);
                    mTvAtleastSixChars.setTextColor(getResources().getColor(R.color.login_normal));
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first rule that fails is shown as a long Toast; for
     * example "abc12" typed twice passes the empty check but stops at the length check. Only when
     * every check passes is Firebase asked to update the password.
     */
    private void changePassword() {
        Log.d(TAG, "changePassword");
        String password = mEtPassword.getText().toString().trim();
        String confirmPassword = mEtConfirmPassword.getText().toString().trim();
        int validationErrStringId = 0;
        // Both inputs are trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            validationErrStringId = R.string.password_empty;
        } else if (password.length() < 6 || confirmPassword.length() < 6) {
            validationErrStringId = R.string.password_length_error;

        } else if (!Utility.isAlphaNumericString(password) || !Utility.isAlphaNumericString(confirmPassword)) {
            validationErrStringId = R.string.password_not_alphanumeric;
        } else if (!Utility.isAtleastOneChar(password) || !Utility.isAtleastOneChar(confirmPassword)) {
            validationErrStringId = R.string.password_with_no_alphabet;
        } else if (!password.equals(confirmPassword)) {
            validationErrStringId = R.string.password_compare_error;
        } else {
            /**
             * check for user
             */
            FirebaseUser firebaseUser = mFirebaseAuth.getCurrentUser();
            // With no signed-in user nothing is shown and the method simply returns.
            if (firebaseUser != null) {
                // updatePassword is asynchronous; only a successful result records
                // KEY_USER_PASSWORD_CHANGED and leaves this screen, while a failure keeps the user
                // here to try again.
                firebaseUser.updatePassword(password).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            PreferenceManager.getInstance().setBoolean(PreferenceManager.KEY_USER_PASSWORD_CHANGED, true);
                            Toast.makeText(CreatePasswordActivity.this, getString(R.string.password_update_success), Toast.LENGTH_SHORT).show();
                            stopVpnConnectionAndLaunchMainActivity();
                        } else {
                            Toast.makeText(CreatePasswordActivity.this, getString(R.string.password_update_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // validationErrStringId is still 0 on this path, so returning here keeps 0 from
            // reaching getString below.
            return;
        }

        Toast.makeText(this, getString(validationErrStringId), Toast.LENGTH_LONG).show();
    }

    private void stopVpnConnectionAndLaunchMainActivity() {
        // Only in the SD_AVAILABLE state is the connection stopped and waited on; in any other
        // state MainActivity opens immediately.
        if (SdState.SD_AVAILABLE == SmiVpnSdk.getCurrentSdState()) {
            SmiVpnSdk.stopSponsoredData();
            waitTillDisconnectAndLaunch();
        } else {
            launchMainActivity();
        }
    }

    /**
     * Polls on a new thread so the UI thread is not blocked: it waits 500 ms, then rechecks
     * VpnStatus.isVPNDisconnected every 500 ms with no upper limit, and launches MainActivity from
     * that thread. If the thread is interrupted, the trace is printed and MainActivity is never
     * launched.
     */
    private void waitTillDisconnectAndLaunch() {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                    // Poll until the VPN reports it is disconnected
                    while (!VpnStatus.isVPNDisconnected()) {
                        Log.d(TAG, "VPN Not stopped. restart waiting thread again");
                        sleep(500);
                    }
                    launchMainActivity();
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    private void launchMainActivity() {
        // KEY_USER_LOGGEDIN is set before MainActivity starts; finish() removes this screen so
        // Back does not return to it.
        PreferenceManager.getInstance().setBoolean(PreferenceManager.KEY_USER_LOGGEDIN, true);
        Intent intent = new Intent(CreatePasswordActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_proceed:
                changePassword();
                break;
            default:
                break;
        }
    }
}
