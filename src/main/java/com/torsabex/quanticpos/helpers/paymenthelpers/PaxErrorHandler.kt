/*
 * Reports a failed PAX transaction by passing the result to the gateway listener and storing it
 * through MPPaxHelperManager. It then shows the message on the internal CDS loader and in an error
 * dialog. When that dialog is confirmed, PaxErrorDialogListener hides the loader again. handle()
 * then signals cancellation and clears the manager's listener.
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

internal class PaxErrorHandler(
    private val listener: PaxGatewayListener,
    private val transResult: ProcessTransResult,
    private val request: PaymentRequest,
    private val payReqObject: MPPaymentRequestObject,
    private val topActivity: Context
) {

    fun handle() {
        listener.onPaymentResponse(transResult)
        MPPaxHelperManager.updateTransactionRequestDocument(
            request.TransType,
            payReqObject.orderID,
            payReqObject.checkID,
            transResult,
            1
        )
        MPUtility.notifyError()
        QMessage.hideLoader()

        // The loader and the dialog show the same Msg, so both appear together until the dialog is
        // confirmed.
        MPCDSManager.showInternalCDSLoader(transResult.Msg)
        MPDialogManager.showSmallMessageDialog(
            title = localizedString(R.string.Error),
            message = transResult.Msg,
            listeners = PaxErrorDialogListener(),
            ctx = topActivity
        )

        listener.onPaxCancelled()
        MPPaxHelperManager.setPaxListner(null)
    }
}
