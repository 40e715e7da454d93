/*
 * Retrofit endpoint definitions for the hosted payment API. Each call takes its path as an
 * argument, marked encoded, so slashes in it stay path separators instead of being escaped.
 * getHPPData POSTs the payload as JSON with the token in a "token" header. getQueryPaymentStatus
 * sends a GET with headers from the caller's map and tpn and invoiceNumber as query parameters.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.apis;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.HppResultRespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.htpp_data.HPPRespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HPPPayload;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HPPDataService {
    @Headers("Content-Type: application/json")
    @POST("{apiPath}")
    Call<HPPRespData> getHPPData(@Path(value = "apiPath", encoded = true) String apiPath, @Header("token") String token, @Body HPPPayload hppPayload);

    @GET("{apiPath}")
    Call<HppResultRespData> getQueryPaymentStatus(@Path(value = "apiPath", encoded = true) String apiPath, @HeaderMap HashMap<String, String> headerMap, @Query("tpn") String tpnId, @Query("invoiceNumber") String invoiceNumber);
}
