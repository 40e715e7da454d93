/*
 * Builds an error from the JSON's error_code and message fields, reports it through the
 * completion, then reattaches the secondary display and hides the loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.MPError
import org.json.JSONObject

internal fun onRegisterNeeded(jsonObject: JSONObject, completion: (Any?, MPError?) -> Unit) {
    val err = try {
        val errCode = jsonObject.optString("error_code").trim()
        var errMessage = jsonObject.optString("message").trim()
        // Code 12 with message Declined gives "12: Declined"; a code alone gives "Error code: 12";
        // neither gives "Please try again".
        if (errCode.isNotEmpty() && errMessage.isNotEmpty()) {
            errMessage = "$errCode: $errMessage"
        } else if (errMessage.isEmpty()) {
            if (errCode.isNotEmpty()) {
                errMessage = "Error code: $errCode"
            } else {
                errMessage = "Please try again"
            }
        }
        MPError(errMessage)

    } catch (ex: Exception) {
        MPError("Please try again")
    }
    completion(null, err)

    MPExecutionManager.reattachSecondaryDisplay()
    QMessage.hideLoader()
}
