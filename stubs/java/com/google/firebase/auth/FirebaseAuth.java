// Stand-in for Firebase Authentication (a sign-in service): the accounts are those listed in
// accounts.json in the data folder ("reachall.stubs.data", by default stubs/data), read at the first
// sign-in; a sign-in with a listed e-mail and its password signs that user in. Tests may also sign a
// user in with setCurrentUser.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;
    private Map<String, String> passwords;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        try {
            if (passwords == null) {
                passwords = new HashMap<>();
                String dir = System.getProperty("reachall.stubs.data", "stubs/data");
                JSONArray accounts = new JSONArray(new String(Files.readAllBytes(Paths.get(dir, "accounts.json")), StandardCharsets.UTF_8));
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject account = accounts.getJSONObject(i);
                    passwords.put(account.getString("email"), account.getString("password"));
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        if (!password.equals(passwords.get(email))) {
            return Tasks.forException(new IllegalArgumentException("No account has this e-mail and password"));
        }
        setCurrentUser(new FirebaseUser(email));
        return Tasks.forResult(null);
    }

    /** Gives the signed-in user's account its new password. */
    synchronized void changePassword(String email, String password) {
        if (passwords != null && passwords.containsKey(email)) {
            passwords.put(email, password);
        }
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
    }
}
