/*
 * Marks a last-transaction lookup as pending and stores the request. It then installs a
 * currentCallback that runs getAMPUSBLastTransactionResult on the main dispatcher with this echo
 * data and completion. Nothing is sent here, and the callback's error argument is ignored.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun startAMPUSBLastTransaction(
    request: MPServiceRequest,
    userEchoData: String?,
    completion: (HashMap<String, Any?>?, MPError?, HashMap<String, Any?>?) -> Unit,
    reqLogObject: HashMap<String, Any?>
) {
    MPAMPSerialHelper.isTransactionResult = true
    MPAMPSerialHelper.currentRequest = request
    MPAMPSerialHelper.currentCallback = { resultMap, _ ->
        CoroutineScope(Dispatchers.Main).launch {
            getAMPUSBLastTransactionResult(resultMap, userEchoData, completion, reqLogObject)
        }
    }
}
