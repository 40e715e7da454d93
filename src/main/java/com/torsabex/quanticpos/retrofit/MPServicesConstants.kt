package com.torsabex.quanticpos.retrofit

/** The HTTP methods that MPApiHelper.getApiData sends. */
object MPServicesConstants {
    const val METHOD_TYPE_GET = "GET"
    const val METHOD_TYPE_POST = "POST"
    const val METHOD_TYPE_PUT = "PUT"
}
