package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import org.json.JSONArray;
import org.json.JSONObject;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Stand-in for the Places SDK's client. Predictions come from the Places service's stand-in, the back
// office (stubs/backoffice: GET <places.url>/places/autocomplete), where the setting places.url names it,
// else from the platform Geocoder. A prediction's place ID is "latitude,longitude" of the address found,
// which fetchPlace reads back. Without either both calls fail with an ApiException.
public class PlacesClient {
    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String service = System.getProperty("places.url", "");
        if (!service.isEmpty()) {
            return fromService(service, request);
        }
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

    /** Asks the service on a thread of its own (the network is not used on the caller's thread) and waits for it. */
    private static Task<FindAutocompletePredictionsResponse> fromService(String service, FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        Exception[] failure = new Exception[1];
        Thread call = new Thread(() -> {
            try {
                String query = request.getQuery() == null ? "" : request.getQuery();
                String country = request.getCountry() == null ? "" : request.getCountry();
                HttpURLConnection connection = (HttpURLConnection) new URL(service.replaceAll("/+$", "") + "/places/autocomplete?input="
                        + URLEncoder.encode(query, "UTF-8") + "&country=" + URLEncoder.encode(country, "UTF-8")).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    JSONArray found = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("predictions");
                    for (int i = 0; i < found.length(); i++) {
                        JSONObject place = found.getJSONObject(i);
                        predictions.add(new AutocompletePrediction(place.getString("place_id"), place.getString("description")));
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        call.start();
        try {
            call.join();
        } catch (InterruptedException e) {
            failure[0] = e;
        }
        if (failure[0] != null) {
            return Task.forException(new ApiException(7, String.valueOf(failure[0].getMessage())));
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
