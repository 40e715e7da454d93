package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Firebase's FirebaseApp: keeps the apps made on this machine by name.
public class FirebaseApp {
    private static final List<FirebaseApp> APPS = new ArrayList<>();
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(APPS);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        FirebaseApp app = new FirebaseApp(name, options);
        APPS.add(app);
        return app;
    }

    // The app's own default instance (the app calls it with its context only).
    public static synchronized FirebaseApp initializeApp(Context context) {
        return initializeApp(context, null, "[DEFAULT]");
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
