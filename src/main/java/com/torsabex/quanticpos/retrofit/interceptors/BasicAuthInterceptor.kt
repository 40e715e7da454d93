/*
 * Adds an HTTP Basic Authorization header, built from the username and password given at
 * construction, to every request passing through the OkHttp chain before it proceeds.
 */
package com.torsabex.quanticpos.retrofit.interceptors

import java.io.IOException
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

class BasicAuthInterceptor(private val username: String, private val password: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val credentials = Credentials.basic(username, password)

        return chain.proceed(
            chain.request()
                .newBuilder()
                .addHeader("Authorization", credentials)
                .build()
        )

    }
}
