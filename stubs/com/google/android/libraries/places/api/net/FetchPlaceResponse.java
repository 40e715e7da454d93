package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

// Stand-in for the Places SDK's place response.
public final class FetchPlaceResponse {
    private final Place place;

    public FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
