package com.lordatra.reachall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.reachall.R;
import com.lordatra.reachall.utils.PreferenceManager;
import com.lordatra.reachall.utils.Utility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The user's sign-in with RA and password. A signed-in user passes on to the organisation choice;
 * the first sign-in, with the password the user was given, leads to the password screen.
 */
public class LoginActivityUser extends AppCompatActivity implements View.OnClickListener {

    private EditText mEtRa, mEtPassword;
    private FirebaseAuth mFirebaseAuth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_user);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mFirebaseAuth = FirebaseAuth.getInstance();
        if (mFirebaseAuth.getCurrentUser() != null) {
            launch(LoginActivity.class);
            return;
        }
        mEtRa = findViewById(R.id.et_user_ra);
        mEtPassword = findViewById(R.id.et_user_password);
        findViewById(R.id.tv_user_signin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String ra = mEtRa.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(ra) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.login_user_empty), Toast.LENGTH_LONG).show();
            return;
        }
        mFirebaseAuth.signInWithEmailAndPassword(ra + "@" + Utility.getEmailDomain(), password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(LoginActivityUser.this, getString(R.string.login_user_failed), Toast.LENGTH_LONG).show();
                            return;
                        }
                        PreferenceManager.getInstance().setString(PreferenceManager.KEY_USER_RA, ra);
                        PreferenceManager.getInstance().setString(PreferenceManager.KEY_USER_NAME, ra);
                        if (PreferenceManager.getInstance().getBoolean(PreferenceManager.KEY_USER_PASSWORD_CHANGED, false)) {
                            launch(LoginActivity.class);
                        } else {
                            launch(CreatePasswordActivity.class);
                        }
                    }
                });
    }

    private void launch(Class<?> next) {
        startActivity(new Intent(this, next));
        finish();
    }
}
