// Stand-in for Firebase Authentication's sign-in result; the app reads only whether the task succeeded.
package com.google.firebase.auth;

public interface AuthResult {
}
