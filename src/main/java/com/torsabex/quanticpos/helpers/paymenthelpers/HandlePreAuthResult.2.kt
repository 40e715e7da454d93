package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPError
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionRequest
import com.torsabex.quanticpos.retrofit.MPServiceRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun handlePreAuthResult(resul: UseCaseResult.Success<String>, request: MPServiceRequest,
                                transRequest: CBTransactionRequest?, reqLogObject: HashMap<String,Any?>,
                                payReqObject: MPPaymentRequestObject, completion: (Any?, MPError?) -> Unit)
{
    val uti = MPUtility.convertJsonStringToHashMap(resul.data)
    if (uti != null && uti["uti"] is String)
    {
        val requ = MPServiceRequest()
        requ.userDefinedData = uti["uti"] as String
        requ.amountStr = request.amountStr;
        MPPositiveWeblinkHelper.getTransactionResult(requ,transRequest) { resul, error ->
            CoroutineScope(Dispatchers.Main).launch {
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
                    transRequest?.progressStatus = 3
                    transRequest?.let { MPPositiveWeblinkHelper.createTransactionResponseLog(HashMap(uti),
                        it, error?.displayMessage) }
                    transRequest?.apply{ CouchbaseDBHelper.saveTransactionRequestDocument(this)}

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
                    transRequest?.progressStatus = 3
                    transRequest?.let { MPPositiveWeblinkHelper.createTransactionResponseLog(HashMap(uti), it, error?.displayMessage) }
                    transRequest?.apply{ CouchbaseDBHelper.saveTransactionRequestDocument(this)}

                    MPDeviceLogManager.createTransactionResponseLoging(
                        resul,
                        reqLogObject,
                        error = error
                    )

                    QMessage.showToast("Failed.")
                }

                QMessage.hideLoader()
            }

            MPPaxHelperManager.setInTransactionMode(false)
        }
    }
    else
    {
        MPPaxHelperManager.setInTransactionMode(false)

        MPDeviceLogManager.createTransactionResponseLoging(
            resul.data,
            reqLogObject,
            error = MPError("Failed.")
        )

        QMessage.showErrorMessagePrompt(resul.data.toString())
        QMessage.hideLoader()
    }
}
