/*
 * Handles a PAX payment that returned no response. It reports the raw result, records it on the
 * order's transaction request document, and alerts the user on the CDS and in a dialog. It then
 * cancels and detaches the listener.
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

internal suspend fun runPaxNoResponse(
    listener: PaxGatewayListener,
    transResult: ProcessTransResult,
    request: PaymentRequest,
    payReqObject: MPPaymentRequestObject,
    topActivity: Context
) {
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
    // Both messages append " No response" to transResult.Msg, so a null Msg would read "null No
    // response" through Kotlin string concatenation.
    MPCDSManager.showInternalCDSLoader(transResult.Msg + " No response")
    // Pressing the positive button hides the CDS loader shown just above, through
    // PaxCdsPositiveListener.
    MPDialogManager.showSmallMessageDialog(
        null,
        localizedString(R.string.Error),
        transResult.Msg + " No response",
        PaxCdsPositiveListener(),
        topActivity
    )
    listener.onPaxCancelled()
    MPPaxHelperManager.setPaxListner(null)
}
