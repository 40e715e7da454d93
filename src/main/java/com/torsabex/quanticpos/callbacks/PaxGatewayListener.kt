/*
 * Callbacks that deliver results from a PAX POSLink terminal: payment, manage, batch and report
 * responses, cancellation, communication errors and retry. Every method defaults to a no-op.
 */
package com.torsabex.quanticpos.callbacks

import com.pax.poslink.BatchResponse
import com.pax.poslink.ManageRequest
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse
import com.pax.poslink.ReportResponse

interface PaxGatewayListener{
    /**
     * Several results arrive as Any, so a handler has to cast them to the response type it
     * expects.
     */
    fun onPaymentResponse(response : Any?){}
    fun onPaxManageResponse(response : ManageResponse){}
    /**
     * A two-button prompt's answer: payType is the button pressed (1 or 2), status whether the
     * terminal answered OK.
     */
    fun onTransactionResponse(payType: Int, status: Boolean, r: ManageResponse, manageRequest: ManageRequest){}
    fun onPaxCancelled(){}
    fun onCommError(response : PaymentResponse){}
    fun onAlreadyCompleted(response : Any){}
    fun onManageError(resp : Any){}
    fun onPaxPaymentApproved(response : Any){}
    fun onPaxBatchCloseApproved(response : BatchResponse){}
    /**
     * The batch response may be null here, unlike in onPaxBatchCloseApproved, so a handler has to
     * check it before reading.
     */
    fun onError(response : BatchResponse?){}
    fun onRetryTransaction(){}
    fun onLocalReportResponse(response: ReportResponse?, error: Any?){}
}
