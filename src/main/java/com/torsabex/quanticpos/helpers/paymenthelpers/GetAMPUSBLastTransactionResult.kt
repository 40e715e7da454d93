/*
 * Waits one second, then checks the earlier connect result for code 0. If the code is 0, it
 * requests the last USB transaction result, tagged with the echo data. The response is parsed with
 * parseCommonResponse. Completion gets the payment info only if the parsed value is a HashMap and
 * the raw response passes isUSBTransactionResultValid; otherwise it gets null with the parse
 * error.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import kotlinx.coroutines.delay

internal suspend fun getAMPUSBLastTransactionResult(
    resultMap: HashMap<String, Any>?,
    userEchoData: String?,
    completion: (HashMap<String, Any?>?, MPError?, HashMap<String, Any?>?) -> Unit,
    reqLogObject: HashMap<String, Any?>
) {
    delay(1_000)

    // A null map, or a connect code that is missing or not 0, returns without calling completion,
    // so the caller gets no callback at all.
    if (resultMap == null) return

    val shouldFetchAMPUSBLastTransactionResult =
        (resultMap["ecrConnectResponseCode"]?.fromAnyToInt() == 0)

    if (!shouldFetchAMPUSBLastTransactionResult) return

    val request = MPAMPSerialHelper.createAMPUSBLastTransactionResultRequest(
        userDefinedEchoData = userEchoData ?: ""
    )

    // The API error argument is ignored, and a null response also ends the call with no
    // completion.
    MPAMPSerialHelper.getTransactionResultFromAPi(request) { response, _ ->
        if (response == null) return@getTransactionResultFromAPi

        MPAMPAgentHelper.parseCommonResponse(
            resultMap = response,
            completion = { paymentInfo, error ->
                val finalPaymentInfo = paymentInfo as? HashMap<String, Any?>

                if (finalPaymentInfo !== null && MPAMPSerialHelper.isUSBTransactionResultValid(response)) {
                    // reqLogObject goes back unchanged in both branches.
                    completion(finalPaymentInfo, error, reqLogObject)
                } else {
                    completion(null, error, reqLogObject)
                }
            },
            null
        )
    }
}
