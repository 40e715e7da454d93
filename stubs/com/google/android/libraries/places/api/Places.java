package com.google.android.libraries.places.api;

import android.content.Context;
import com.google.android.libraries.places.api.net.PlacesClient;

// Stand-in for the Places SDK's entry point. Google's Places service is not rebuilt; the client it
// creates answers from the platform Geocoder of the device, so it needs no API key.
public final class Places {
    private Places() {
    }

    public static boolean isInitialized() {
        return true;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(context);
    }
}
