package com.google.firebase.auth;

// Stand-in for Firebase's FirebaseUser: only the members that the SoftPOS code calls.
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
