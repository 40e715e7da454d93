package com.torsabex.quanticpos.retrofit

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One JSON POST of a request (serviceURl + pathUrl, its headers and params) whose answer may be a
 * list or a single object: the callback gets the HTTP status, the error text and the answer as a
 * list (a single object becomes a list of one).
 */
object MPRetrofitManager {

    fun callForApi(request: MPServiceRequest, callback: (statusCode: Int, errorMessage: String?, listResponse: List<Any?>?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val client = OkHttpClient.Builder()
                    .connectTimeout(request.timeoutInterval, TimeUnit.SECONDS)
                    .readTimeout(request.timeoutInterval, TimeUnit.SECONDS)
                    .build()
                val builder = Request.Builder()
                    .url(request.serviceURl + request.pathUrl)
                    .post(Gson().toJson(request.requestParams).toRequestBody("application/json".toMediaType()))
                request.requestHeaders.forEach { (key, value) -> builder.header(key, value.toString()) }
                client.newCall(builder.build()).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    val parsed: Any? = if (text.isBlank()) null else try {
                        Gson().fromJson(text, Any::class.java)
                    } catch (e: Exception) {
                        text
                    }
                    val list = when (parsed) {
                        null -> null
                        is List<*> -> parsed
                        else -> listOf(parsed)
                    }
                    callback(response.code, if (response.isSuccessful) null else (response.message.ifEmpty { text }), list)
                }
            } catch (e: Exception) {
                callback(-1, e.message, null)
            }
        }
    }
}
