package com.torsabex.quanticpos.managers

/** The card surcharge lookup: the bearer token, with the trader, amount, site and country as the body. */
const val AuthBinLookUpCardNo = "binLookUpCardNo"

/** One call of MPApiHelper.makeRequest: its full URL, method, bearer token and the parameters its authType sends. */
data class APIServiceParameters(
    val url: String,
    val isPost: Boolean = true,
    val token: String = "",
    val authType: String = "",
    val params1: String = "",
    val params2: Double = 0.0,
    val params3: String = "",
    val params4: String = ""
)
