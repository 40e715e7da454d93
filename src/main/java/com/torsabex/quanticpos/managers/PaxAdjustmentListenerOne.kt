/*
 * Handles PAX terminal callbacks for an adjustment. Each response is logged against the request
 * log. On approval, the stored request document is updated and a transaction document is created,
 * tied to the original transaction. Cancellation resets the tendered amount.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.pax.poslink.PaymentRequest

class PaxAdjustmentListenerOne(
    private val reqLog: HashMap<String, Any>?,
    private val newPayReq: MPPaymentRequestObject,
    private val request: PaymentRequest,
    private val model: MPTransactionObject
) : PaxGatewayListener {
    override fun onPaymentResponse(response: Any?) {
        // Without a request log, the response is not logged.
        reqLog?.let {
            MPDeviceLogManager.createTransactionResponseLoging(response, it)
        }
    }

    override fun onPaxPaymentApproved(response: Any) {
        // The approved response and the request model are passed together under these two keys.
        val objData = hashMapOf<String, Any>(
            "apiResponse" to response,
            "requestModel" to newPayReq
        )
        MPPaxHelperManager.updateTransactionRequestDocument(
            request.TransType,
            newPayReq.orderID,
            newPayReq.checkID,
            response,
            2
        )
        // Linked through the original transaction's ID, not the new request's order ID.
        MPPaymentManager.createPaxTransactionDocument(objData, model.originalTransDID)
    }

    override fun onPaxCancelled() {
        MPPaymentManager.resetStockTenderedAmount()
    }
}
