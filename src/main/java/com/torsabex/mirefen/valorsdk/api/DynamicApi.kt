/*
 * Declares a Retrofit service whose GET and POST take the full URL on each call and return the
 * raw, unparsed response.
 */
package com.torsabex.mirefen.valorsdk.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface DynamicApi {
    @GET
    suspend fun get(
        @Url url: String
    ): Response<ResponseBody>

    @POST
    suspend fun post(
        @Url url: String,
        @Body body: RequestBody
    ): Response<ResponseBody>
}
