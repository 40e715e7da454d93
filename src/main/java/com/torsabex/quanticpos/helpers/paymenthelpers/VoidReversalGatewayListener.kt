/*
 * Receives PAX payment outcomes and reports them through a callback whose first argument is null
 * in both outcomes. Each response is logged with the request log and the loader is hidden. An
 * approval check decides which MPError the callback gets, and a cancel removes a quick-charge
 * order.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDeviceLogManager
import com.torsabex.quanticpos.model.MPError
import com.pax.poslink.PaymentResponse

internal class VoidReversalGatewayListener(
	private val reqLog: HashMap<String, Any>,
	private val callback: (Any?, MPError?) -> Unit
) : PaxGatewayListener {
	override fun onPaymentResponse(response: Any?) {
		MPDeviceLogManager.createTransactionResponseLoging(response, reqLog)
		QMessage.hideLoader()
	}

	override fun onPaxPaymentApproved(response: Any) {
		// The response must be a PaymentResponse or null, otherwise the cast throws.
		val isApproved =
			MPPaxHelperManager.isTransactionApproved(response as PaymentResponse?)
		// Approval is also reported through the error slot; only the errorCode voidsuccess sets it
		// apart from the declined branch's MPError.
		if (isApproved)
			callback(
				null,
				MPError("Insufficient fund. Payment Declined.").apply {
					errorCode = "voidsuccess"
				}
			)
		else {
			val paxError = MPPaxHelperManager.getErrorMessage(response)
			callback(null, MPError(paxError))
		}
	}

	override fun onPaxCancelled() {
		//region If quick charge and order cancelled, delete created order
		val addItemModel = MPAddOrderManager.getAddItemModel()
		if (addItemModel?.isQuickCharge == true) {
			MPAddOrderManager.removeCurrentOrder()
		}

		//endregion
	}
}
