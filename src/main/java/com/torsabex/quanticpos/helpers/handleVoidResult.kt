/*
 * Reports a void reply map to completion, with success only when resultCode is "000000".
 */
package com.torsabex.quanticpos.helpers

fun handleVoidResult(resultMap: HashMap<String, Any?>, completion: (Boolean, String, HashMap<String, Any?>) -> Unit) {
    val resultCode = resultMap["resultCode"] as? String
    if (resultCode == "000000") {
        completion(true, "", resultMap)
    } else {
        completion(false, resultMap["message"] as? String ?: "Failed", resultMap)
    }
    // Unlike handleError, the loader is hidden after completion runs.
    QMessage.hideLoader()
}
