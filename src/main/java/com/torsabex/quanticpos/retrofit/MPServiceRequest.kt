/*
 * Carries everything needed to make one service call: body params, query map, headers, base and
 * path URL, credentials, timeout, and flags such as showLoader. Callers fill it, then pass it to
 * whatever performs the request.
 */
package com.torsabex.quanticpos.retrofit

class MPServiceRequest {
    /**
     * The JvmName renames keep the property's generated accessors from clashing in JVM signature
     * with the explicit getRequestParams/setRequestParams functions below; the same applies to the
     * other renamed properties.
     */
    var requestParams = hashMapOf<String, Any>()
        @JvmName("requestParamsValue") get
        @JvmName("requestParamsValue") set
    var paramsQueryMap = hashMapOf<String, Any>()
    var requestHeaders = hashMapOf<String, Any>()
        @JvmName("requestHeadersValue") get
        @JvmName("requestHeadersValue") set
    var serviceURl = ""
        @JvmName("serviceURlValue") get
        @JvmName("serviceURlValue") set
    var pathUrl = ""
        @JvmName("pathUrlValue") get
        @JvmName("pathUrlValue") set
    var userName = ""
    var password = ""
    /**
     * Defaults to 60 unless set, either directly or through setTimeoutInterval.
     */
    var timeoutInterval = 60L
        @JvmName("timeoutIntervalValue") get
        @JvmName("timeoutIntervalValue") set
    var aryParams: ArrayList<HashMap<String, Any>>? = null
    var requestString: String? = null
    var isLastTransaction = false
    var userDefinedData = ""// any user defined data to pass along with the request
    /**
     * Held as a string, defaulting to "0".
     */
    var amountStr = "0"
    var showLoader=true

    // Accessors in the form that the payment helpers and the payment link call.
    fun getRequestParams(): HashMap<String, Any> = requestParams
    fun setRequestParams(value: HashMap<String, Any>) { requestParams = value }
    fun getRequestHeaders(): HashMap<String, Any> = requestHeaders
    fun setRequestHeaders(value: HashMap<String, Any>) { requestHeaders = value }
    fun getServiceURl(): String = serviceURl
    fun setServiceURl(value: String) { serviceURl = value }
    fun setPathUrl(value: String) { pathUrl = value }
    fun getTimeoutInterval(): Long = timeoutInterval
    fun setTimeoutInterval(value: Long) { timeoutInterval = value }

}
