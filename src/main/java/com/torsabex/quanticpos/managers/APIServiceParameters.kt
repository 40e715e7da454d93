package com.torsabex.quanticpos.managers

/** A card BIN lookup sent with the lookup's bearer token and the card's number. */
const val AuthBinLookUpCardNo = "AuthBinLookUpCardNo"

/** One request to a full URL (MPApiHelper.makeRequest): its method, bearer token, kind and values in order. */
data class APIServiceParameters(
    val url: String,
    val isPost: Boolean,
    val token: String,
    val authType: String,
    val params1: Any? = null,
    val params2: Any? = null,
    val params3: Any? = null,
    val params4: Any? = null,
    val params5: Any? = null
)
