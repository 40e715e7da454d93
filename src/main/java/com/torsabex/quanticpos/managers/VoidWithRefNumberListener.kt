/*
 * Reacts to a terminal's outcome for a void by reference number, logging each response when a
 * request log exists. On approval, the after-void handling runs first. A message is shown only if
 * the current order is closed as voided, and then the order is removed and the loader hidden.
 * Cancellation does nothing. A communication error hides the loader and shows the terminal's
 * result text and message.
 */
package com.torsabex.quanticpos.managers

import android.content.Context

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.QMessage
import com.pax.poslink.PaymentResponse

internal class VoidWithRefNumberListener(
    private val reqLog: HashMap<String, Any?>?,
    private val ctx: Context
) : PaxGatewayListener {
    override fun onPaymentResponse(response: Any?) {
        if (reqLog != null) MPDeviceLogManager.createTransactionResponseLoging(response, reqLog)
    }

    override fun onPaxPaymentApproved(response: Any) {
        MPPaymentManager.handleCallbackAfterVoid(ctx)
        val order = MPAddOrderManager.getCurrentOrder()
        // The close type is read after handleCallbackAfterVoid runs and before the order is
        // removed.
        if (order?.closeType == MPPaidOrderMark.VOIDED.rawValue) {
            MPDialogManager.showSmallMessageDialog(message = "Order Voided")
        }
        MPAddOrderManager.removeCurrentOrder()
        QMessage.hideLoader()
    }

    override fun onPaxCancelled() {

    }

    override fun onCommError(response: PaymentResponse) {
        QMessage.hideLoader()
        MPDialogManager.showSmallMessageDialog(message = "${response.ResultTxt} ${response.Message}")
    }
}
