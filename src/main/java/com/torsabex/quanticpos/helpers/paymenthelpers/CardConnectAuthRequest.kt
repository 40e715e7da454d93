/*
 * Takes a card payment on the main thread while a loader is shown. It first checks whether the
 * transaction was already approved, and performs a new transaction only if that check reports an
 * error. A new response is saved as a transaction document. A null response or an error clears the
 * restock data.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cardConnectAuthRequest(payReqObj: MPPaymentRequestObject, newPayReq: MPPaymentRequestObject){
    withContext(Dispatchers.Main){
        QMessage.showLoader("${localizedString(R.string.processing)}...")
        // With no error, the check's response is processed as the result and no new transaction is
        // performed.
        MPCardConnectHelper.validateIfTransactionAlreadyApproved(payReqObj){ apiResponse, error ->
            if(error == null){
                QMessage.hideLoader()
                MPCardConnectHelper.processCardConnectAuthAPIResponse(apiResponse, error, payReqObj)
            } else {
                // The flag stays true while the transaction runs and is reset at the end of its
                // callback on every path.
                MPPaxHelperManager.inTransactionMode = true
                MPCardConnectHelper.performCardConnectTransaction(payReqObj){apiResponse, error ->
                    QMessage.hideLoader()
                    if(error == null){
                        if (apiResponse != null) {
                            MPCardConnectHelper.createCardConnectTransactionDocument(hashMapOf("apiResponse" to apiResponse,
                                    "requestModel" to newPayReq),payReqObj.originalTransID)
                        } else {
                            // Drop any pending restock data
                            MPPaymentManager.dictReStock
                            MPPaymentManager.dictReStock = null
                        }
                    } else{
                        MPDialogManager.showSmallMessageDialog(error = error.errorMessage)
                        MPPaymentManager.dictReStock
                        // Zeroing the entered amount before the refresh makes the pay screen show
                        // nothing tendered after a failure.
                        MPPaymentManager.enteredAmount = 0.0
                        MPPaymentManager.refreshPayScreenTenderedAmount()
                        MPPaymentManager.dictReStock = null
                    }
                    MPPaxHelperManager.inTransactionMode = false
                }
            }
        }
    }
}
