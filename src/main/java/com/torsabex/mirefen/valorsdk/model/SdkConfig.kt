package com.torsabex.mirefen.valorsdk.model

import android.content.Context
import com.google.gson.Gson

/**
 * SDK configuration: base URLs, timeouts, extra headers, the Gson instance and an optional context.
 */
data class SdkConfig(
    val cloudBaseUrl: String? = null,
    val localBaseUrl: String? = null,
    val connectTimeoutSec: Long = 15,
    val readTimeoutSec: Long = 30,
    val writeTimeoutSec: Long = 30,
    val headers: Map<String, String> = emptyMap(),         // optional custom headers
    val gson: Gson = Gson(),
    val context: Context? = null
)
