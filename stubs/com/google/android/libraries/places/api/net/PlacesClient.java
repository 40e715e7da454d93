package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Stand-in for the Places SDK's client. Predictions and places come from the platform Geocoder:
// a prediction's place ID is "latitude,longitude" of the address found, which fetchPlace reads back.
// Without a geocoder on the device both calls fail with an ApiException.
public class PlacesClient {
    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        if (!Geocoder.isPresent()) {
            return Task.forException(new ApiException(7, "No geocoder on this device"));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        try {
            String query = request.getQuery() == null ? "" : request.getQuery();
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(query, 5);
            if (found != null) {
                for (Address address : found) {
                    String country = request.getCountry();
                    if (country != null && !country.isEmpty() && address.getCountryCode() != null
                            && !country.equalsIgnoreCase(address.getCountryCode())) {
                        continue;
                    }
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (text.length() > 0) text.append(", ");
                        text.append(address.getAddressLine(i));
                    }
                    predictions.add(new AutocompletePrediction(address.getLatitude() + "," + address.getLongitude(), text.toString()));
                }
            }
        } catch (Exception e) {
            return Task.forException(new ApiException(7, e.getMessage()));
        }
        return Task.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        String[] parts = request.getPlaceId().split(",");
        try {
            LatLng latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
            return Task.forResult(new FetchPlaceResponse(new Place(request.getPlaceId(), latLng)));
        } catch (RuntimeException e) {
            return Task.forException(new ApiException(9011, "Unknown place ID " + request.getPlaceId()));
        }
    }
}
