/*
 * Follows the same steps as PaxErrorHandler: it notifies the listener, stores the result with
 * status 1, shows the message on the CDS loader and in a dialog, then cancels and clears the
 * listener. The only difference is the dialog callback. PaxErrorDialogListenerSecond hides the CDS
 * loader when the dialog is confirmed.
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

internal class PaxErrorHandlerSecond(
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

        MPCDSManager.showInternalCDSLoader(transResult.Msg)
        MPDialogManager.showSmallMessageDialog(
            title = localizedString(R.string.Error),
            message = transResult.Msg,
            listeners = PaxErrorDialogListenerSecond(),
            ctx = topActivity
        )

        // The cancellation reaches the listener before the dialog is confirmed, because showing
        // the dialog does not wait here.
        listener.onPaxCancelled()
        MPPaxHelperManager.setPaxListner(null)
    }
}
