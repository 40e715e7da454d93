package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest

private fun handlePreAuthFailure(error: MPError?, resul: HashMap<String, Any?>?,
                                 transRequest: CBTransactionRequest?, reqLogObject: HashMap<String,Any?>,
                                 payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit)
{
    if (error == null && resul != null)
    {
        MPPositiveWeblinkHelper.validateCommonResponse(resul, { responseObj, error ->
            if (error == null) {
                MPDeviceLogManager.createTransactionResponseLoging(
                    responseObj,
                    reqLogObject,
                    error = null
                )
            } else {
                MPDeviceLogManager.createTransactionResponseLoging(
                    responseObj,
                    reqLogObject,
                    error = error
                )
            }
            completion(responseObj, error)
            if (error?.errorCode == "10") {
                // Error code "10" requires a manual reversal
                MPPositiveWeblinkHelper.callManualReversalTransaction(payReqObject)
            }
        },
            transRequest
        )
    }
    else if (error?.displayMessage.isNullOrEmpty() == false)
    {
        MPDeviceLogManager.createTransactionResponseLoging(
            resul,
            reqLogObject,
            error = error
        )

        MPDialogManager.showSmallMessageDialog(
            message = error?.displayMessage ?: "")

        if(error?.errorCode == "10") {
            // Error code "10" requires a manual reversal
            MPPositiveWeblinkHelper.callManualReversalTransaction(payReqObject)
        }
    }
    else{
        MPDeviceLogManager.createTransactionResponseLoging(
            resul,
            reqLogObject,
            error = error
        )

        QMessage.showToast("Failed.")
    }

    QMessage.hideLoader()
}
