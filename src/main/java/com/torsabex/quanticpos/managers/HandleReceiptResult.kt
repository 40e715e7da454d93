/*
 * Shows the response's message as a toast when one is present, then hides the loader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.QMessage

import java.util.HashMap

private suspend fun handleReceiptResult(resultMap: HashMap<String, Any>) {
    // A message that is not a String is skipped.
    if (resultMap.containsKey("message") && !(resultMap["message"] as? String).isNullOrEmpty()) {
        QMessage.showToast(resultMap["message"].toString())
    }
    QMessage.hideLoader()
}
