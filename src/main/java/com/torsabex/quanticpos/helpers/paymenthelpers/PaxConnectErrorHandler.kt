/*
 * Handles a failed PAX transaction in a fixed order. It first passes the result to the gateway
 * listener, then records it through MPPaxHelperManager with a status taken from the message, and
 * then shows the message on the internal CDS loader and in an error dialog. handle() uses only
 * values fixed at construction. It ends by telling the listener the payment was cancelled and
 * clearing the manager's listener, so nothing after it can rely on that listener.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import android.content.Context

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.pax.poslink.PaymentRequest
import com.pax.poslink.ProcessTransResult

internal class PaxConnectErrorHandler(
    private val listener: PaxGatewayListener,
    private val transResult: ProcessTransResult,
    private val request: PaymentRequest,
    private val payReqObject: MPPaymentRequestObject,
    private val topActivity: Context
) {

    fun handle() {
        listener.onPaymentResponse(transResult)
        // Connection errors are recorded with status 1, any other failure with status 3
        val status = if (transResult.Msg.contains("CONNECT ERROR")) 1 else 3
        MPPaxHelperManager.updateTransactionRequestDocument(
            request.TransType,
            payReqObject.orderID,
            payReqObject.checkID,
            transResult,
            status
        )
        MPUtility.notifyError()
        QMessage.hideLoader()

        MPCDSManager.showInternalCDSLoader(transResult.Msg)
        MPDialogManager.showSmallMessageDialog(
            title = localizedString(R.string.Error),
            message = transResult.Msg,
            listeners = PaxConnectErrorDialogListener(),
            ctx = topActivity
        )

        // The listener is still used here, so setPaxListner(null) has to come after this call.
        listener.onPaxCancelled()
        MPPaxHelperManager.setPaxListner(null)
    }
}
