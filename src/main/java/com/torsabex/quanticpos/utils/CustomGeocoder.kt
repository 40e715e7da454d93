/*
 * Turns locations into addresses and back by four separate routes. The first reverse geocodes
 * coordinates with a blocking HTTP call to the Google Geocoding JSON API. The second returns
 * Places autocomplete predictions, the third looks up a Places place and then reverse geocodes it,
 * and the fourth forward geocodes free text with the platform Geocoder. getAddressFromLocation
 * formats the request URL, and getAddress parses the JSON into Address objects through the one
 * shared OkHttpClient. The other three methods report only through a completion callback.
 */
package com.torsabex.quanticpos.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.datamodels.MPGeoAddressDM
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

object CustomGeocoder {

    /**
     * Shared by every getAddress call, so OkHttp pools connections across requests instead of
     * creating them each time.
     */
    private val client = OkHttpClient()

    /**
     * Reverse geocodes a coordinate pair into at most maxResult addresses. The request is executed
     * synchronously, so the call must run off the main thread, and transport errors surface as
     * IOException.
     */
    @Throws(IOException::class)
    fun getAddressFromLocation(lat: Double, lng: Double, maxResult: Int): MutableList<Address>? {
        // The positional %1$f and %2$f slots take latitude and longitude. The language parameter
        // is the default locale's string form, such as en_US.
        var geocodeAPIUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1\$f,%2\$f&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY&language=" + Locale.getDefault()
        // Locale.US keeps a dot as the decimal separator whatever the device locale. %f rounds to
        // six decimals, so 12.9715987 becomes 12.971599.
        geocodeAPIUrl = String.format(Locale.US, geocodeAPIUrl, lat, lng)

        return getAddress(geocodeAPIUrl, maxResult)
    }

    /**
     * Returns null when parsing the body throws JSONException before the list exists. It returns
     * an empty list when the status is anything but OK or there are no results, and otherwise up
     * to maxResult addresses in the API's order.
     */
    @Throws(IOException::class)
    private fun getAddress(url: String, maxResult: Int): MutableList<Address>? {

        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "OkHttp Headers.java")
            .addHeader("Accept", "application/json; q=0.5")
            .build()

        var addresses: MutableList<Address>? = null
        try {
            // An IOException from this synchronous call is not caught here and reaches the caller
            // as declared.
            val response: Response = client.newCall(request).execute()
            val jsonData = response.body?.string()
            val Jobject = JSONObject(jsonData)
            // The list is created only after the body parses, which is what separates a null
            // result from an empty one.
            addresses = ArrayList()
            if ("OK".equals(Jobject.getString("status"), ignoreCase = true)) {
                val Jarray = Jobject.getJSONArray("results")
                if (Jarray.length() > 0) {
                    var i = 0
                    // Both limits apply: with five results and maxResult 2, only the first two are
                    // converted, and maxResult 0 yields an empty list.
                    while (i < Jarray.length() && i < maxResult) {
                        val `object` = Jarray.getJSONObject(i)
                        val currentAddress = Address(Locale.getDefault())

                        var streetAddress = ""
                        var streetName = ""

                        val address_components = `object`.getJSONArray("address_components")
                        for (j in 0 until address_components.length()) {
                            val address_component =
                                address_components.getJSONObject(j)

                            val types = address_component.getJSONArray("types")
                            for (k in 0 until types.length()) {
                                val type = types.getString(k)

                                if (type != null) {
                                    when (type) {
                                        "country" -> {
                                            val longName = address_component.getString("long_name")
                                            currentAddress.countryName = longName
                                        }
                                        "administrative_area_level_1" -> {
                                            val state = address_component.getString("long_name")
                                            // The unescaped dot matches any character, so 12, -3.5
                                            // and 12a5 all count as numeric while Texas does not.
                                            val regularExpression = "-?\\d+(.\\d+)?"
                                            // Purely numeric values are not used as the admin area
                                            if (!state.matches(regularExpression.toRegex())) {
                                                currentAddress.adminArea = address_component.getString("long_name")
                                            }
                                        }
                                        "locality" -> {
                                            val city = address_component.getString("long_name")
                                            currentAddress.locality = city
                                        }
                                        "postal_code" -> {
                                            val regularExpression = "-?\\d+(.\\d+)?"
                                            currentAddress.postalCode = address_component.getString("long_name")
                                            val pinCode = address_component.getString("long_name")
                                            if (!pinCode.matches(regularExpression.toRegex())) {
                                                currentAddress.postalCode = pinCode
                                            }
                                        }
                                        "street_number" -> {
                                            streetAddress = address_component.getString("long_name")
                                        }
                                        "route" -> {
                                            streetName = address_component.getString("long_name")
                                        }
                                    }
                                }
                            }
                        }
                        // Route comes before number, so route Main Street and number 221 give
                        // "Main Street 221". With neither present, the line is a single space.
                        currentAddress.setAddressLine(0, "$streetName $streetAddress")
                        // A result without geometry.location throws JSONException, which ends
                        // parsing and keeps only the addresses added before it.
                        currentAddress.latitude = `object`.getJSONObject("geometry").getJSONObject("location").getDouble("lat")
                        currentAddress.longitude = `object`.getJSONObject("geometry").getJSONObject("location").getDouble("lng")

                        addresses.add(currentAddress)
                        i++
                    }
                }
            }
        } catch (e: JSONException) {
            // Malformed response: return whatever was parsed so far
        }
        return addresses

    }

    /**
     * Queries Places autocomplete, restricted to the country from MPCommonFunctions. On success,
     * index i of both lists refers to the same prediction. On failure both lists are empty, so the
     * handler cannot tell an error from no matches.
     */
    fun findAutocompletePredictions(address: String?, apiClient: PlacesClient, completionHandler: (Pair<ArrayList<AutocompletePrediction>, ArrayList<MPGeoAddressDM>>) -> Unit) {

        val findAutocompletePredictionsRequest = FindAutocompletePredictionsRequest.builder()
            .setQuery(address)
            .setCountry(MPCommonFunctions().getCountry())
            .build()

        val preds = apiClient.findAutocompletePredictions(findAutocompletePredictionsRequest)
        val predictions = ArrayList<AutocompletePrediction>()
        val geoaddresses = ArrayList<MPGeoAddressDM>()
        preds.addOnSuccessListener {
            predictions.addAll(it.autocompletePredictions)
            for (prediction in it.autocompletePredictions) {
                val geoAddress = MPGeoAddressDM()
                geoAddress.placeID = prediction.getPlaceId()
                // Passing null applies no styling to the matched text, so toString yields the
                // plain full description.
                geoAddress.fullAddress = prediction.getFullText(null).toString()
                geoaddresses.add(geoAddress)
            }
            completionHandler(Pair(predictions,geoaddresses))
        }.addOnFailureListener {
            completionHandler(Pair(predictions,geoaddresses))
        }.addOnCompleteListener {

        }

    }

    /**
     * Fetches the place, reverse geocodes its coordinates through MPUtility on the IO dispatcher
     * and delivers the MPGeoAddressDM on the main thread. The handler is not called when the place
     * has no coordinates, when the lookup returns null, or when the fetch fails.
     */
    fun getGeoAddressFromPlaceID(context: Context, placeId: String, apiClient: PlacesClient, completionHandler: (MPGeoAddressDM) -> Unit) {
        // Only LAT_LNG is read below; the address parts come from the reverse lookup rather than
        // from the place.
        val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG)

        val request = FetchPlaceRequest.newInstance(placeId, placeFields)
        val detailResponse1 = apiClient.fetchPlace(request)

        detailResponse1.addOnSuccessListener {
            val place = it.place

            place.latLng?.let { latLng ->
                CoroutineScope(Dispatchers.IO).launch {
                    val address = MPUtility.getAddressFromLatLng(latLng.latitude, latLng.longitude)
                    address?.let {
                        val geoAddress = MPGeoAddressDM()
                        geoAddress.city = it.locality ?: ""
                        geoAddress.state = it.adminArea ?: ""
                        geoAddress.country = it.countryName ?: ""
                        geoAddress.zipCode = it.postalCode ?: ""
                        geoAddress.addressLine2 = it.subLocality ?: ""
                        geoAddress.addressLine1 = it.thoroughfare ?: ""
                        // Coordinates come from the place itself, not from the geocoded address.
                        geoAddress.latitude = latLng.latitude.toString()
                        geoAddress.longitude = latLng.longitude.toString()
                        withContext(Dispatchers.Main) {
                            completionHandler(geoAddress)
                        }
                    }
                }
            }
        }.addOnFailureListener { exception ->
            if (exception is ApiException) {

            }
        }
    }

    /**
     * Forward geocodes text with the platform Geocoder, asking for up to five candidates but
     * keeping only the first. The callback receives null when no geocoder is present, when nothing
     * matches, or when the synchronous lookup throws IOException.
     */
    fun getCoordinateFromAddressText(strAddress: String, callBack: (LatLng?) -> Unit) {
        val coder = Geocoder(MPGlobalCache.getGlobalContext())
        try {
            if (Geocoder.isPresent()) {
                // The blocking overload is deprecated from API 33. From that level the listener
                // overload is used, and the callback fires asynchronously rather than before this
                // method returns.
                if (android.os.Build.VERSION.SDK_INT < 33) {
                    val address = coder.getFromLocationName(strAddress, 5)
                    if (address.isNullOrEmpty()) {
                        callBack(null)
                        return
                    }
                    address?.firstOrNull()?.let {  address ->
                        val location = LatLng(address.latitude, address.longitude)
                        callBack(location)
                        return
                    }
                    callBack(null)
                } else {
                    coder.getFromLocationName(strAddress, 5) { addresses ->
                        addresses.firstOrNull()?.let { address ->
                            val location = LatLng(address.latitude, address.longitude)
                            callBack(location)
                        } ?: callBack(null)
                    }
                }
            } else {
                callBack(null)
            }
        } catch (e: IOException) {
            callBack(null)
        }
    }

}
