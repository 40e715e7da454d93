package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: no user is
// signed in, and every sign-in fails.
public class FirebaseAuth {
    public static FirebaseAuth getInstance(FirebaseApp app) {
        return new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<Object> signInWithEmailAndPassword(String email, String password) {
        return Task.forException(new IllegalStateException("Firebase sign-in is not available"));
    }
}
