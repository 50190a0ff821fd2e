// Stand-in for a Firebase Authentication user: its e-mail; a new password is given to its account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String email;

    public FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> updatePassword(String newPassword) {
        FirebaseAuth.getInstance().changePassword(email, newPassword);
        return Tasks.forResult(null);
    }
}
