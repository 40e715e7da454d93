package com.torsabex.quanticpos.retrofit

/**
 * Every field has a default, so callers set only what a call needs. aryParams and requestString
 * stay null unless assigned.
 */
class MPServiceRequest {
    var requestParams = hashMapOf<String, Any>()
    var paramsQueryMap = hashMapOf<String, Any>()
    var requestHeaders = hashMapOf<String, Any>()
    var serviceURl = ""
    var pathUrl = ""
    var userName = ""
    var password = ""
    var timeoutInterval = 60L
    var aryParams: ArrayList<HashMap<String, Any>>? = null
    var requestString: String? = null
    var isLastTransaction = false
    var userDefinedData = ""// any user defined data to pass along with the request
    var amountStr = "0"
    var showLoader=true

}
