package com.google.android.gms.common;

import android.content.Context;

// Stand-in for Play services' GoogleApiAvailability: this machine has no Play services, so every
// check answers SERVICE_MISSING.
public class GoogleApiAvailability {
    public static final int SERVICE_MISSING = 1;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
