/*
 * Runs a pre-authorization over the serial terminal link in two stages. After an optional 1000 ms
 * wait it sends the common request, and the connect callback uses ecrConnectResponseCode to decide
 * whether to fetch the transaction result. The fetched result and the connect-stage error then go
 * to handleSerialResult on the main dispatcher, which handles logging and completion.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun runSerialPreAuthRequest(callLastTransaction: Boolean,
                                            request: MPServiceRequest,
                                            transRequest: Ref.ObjectRef<CBTransactionRequest?>,
                                            reqLogObject: java.util.HashMap<String, Any>,
                                            payReqObject: MPPaymentRequestObject,
                                            completion: (resul: Any?, err: MPError?) -> Unit){
    if (callLastTransaction){
        delay(1000)
    }


    MPAMPSerialHelper.sendAMPSerialPortCommonRequest(request = request, callback = { resul, err ->
        // 0 = connected, 5 = terminal busy, -1 = no response
        var responseStatus: Int? = when {
            // A null response map gives -1, and a map without the key gives null. Both cases, like
            // any code other than 0 or 5, only hide the loader and never call completion.
            resul != null -> (resul["ecrConnectResponseCode"])?.fromAnyToInt()
            else -> -1
        }
        if (responseStatus == 0) {
            MPAMPSerialHelper.getTransactionResult2(
                transRequestService = request,
                transRequest = transRequest.element,
                callback = { transResult, transError ->
                    CoroutineScope(Dispatchers.Main).launch {
                        handleSerialResult(
                            transError, transResult, transRequest, reqLogObject, error = err, payReqObject,
                            completion
                        )
                    }
                })
        } else if (responseStatus == 5) {
            QMessage.showToast("Terminal is busy!")
            QMessage.hideLoader()
        } else {
            QMessage.hideLoader()
        }
    })
}
