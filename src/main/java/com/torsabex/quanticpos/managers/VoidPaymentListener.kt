/*
 * Reacts to a payment terminal's outcome for a void. Each response is logged when a request log
 * was given. On approval, the current check and order are closed as voided and their paid types
 * are tagged. Totals are then recalculated, the current order is dropped and the completion
 * handler is called. On cancellation the loader is hidden, and for a quick-charge item the current
 * order is also dropped. A communication error only hides the loader.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPPaidOrderMark
import com.torsabex.quanticpos.helpers.QMessage
import com.pax.poslink.PaymentResponse

internal class VoidPaymentListener(
    private val reqLog: HashMap<String, Any?>?,
    private val completionHandler: () -> Unit
) : PaxGatewayListener {
    override fun onPaymentResponse(response: Any?) {
        if (reqLog != null) MPDeviceLogManager.createTransactionResponseLoging(response, reqLog)
    }

    override fun onPaxPaymentApproved(response: Any) {

        MPAddOrderManager.getCurrentCheck()?.closeType = MPPaidOrderMark.VOIDED.rawValue
        MPAddOrderManager.getCurrentOrder()?.closeType = MPPaidOrderMark.VOIDED.rawValue

        // The order's own list gets the voided mark and is shared with the check
        val tags = MPAddOrderManager.getCurrentOrder()?.paidType
        tags?.add(MPPaidOrderMark.VOIDED.rawValue)

        MPAddOrderManager.getCurrentOrder()?.paidType = tags
        // When the order has no paidType list, tags is null and the check's paidType becomes null
        // too.
        MPAddOrderManager.getCurrentCheck()?.paidType = tags

        MPAddOrderManager.refreshAllCalculation()
        MPAddOrderManager.removeCurrentOrder()

        completionHandler.invoke()
    }

    override fun onPaxCancelled() {
        val item = MPAddOrderManager.getAddItemModel()
        item?.let {
            if (item.isQuickCharge) {
                MPAddOrderManager.removeCurrentOrder()
            }
        }
        QMessage.hideLoader()
    }

    override fun onCommError(response: PaymentResponse) {
        QMessage.hideLoader()
    }
}
