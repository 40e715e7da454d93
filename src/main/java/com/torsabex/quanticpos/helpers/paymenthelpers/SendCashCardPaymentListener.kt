/*
 * Turns the payment-method button chosen on the PAX terminal into an MPPaymentButtonType.
 * Cancellation and communication errors report NONE, and a payment response clears the manager's
 * shared currentPOSLink.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPPaymentButtonType
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class SendCashCardPaymentListener(
    private val handler: (MPPaymentButtonType) -> Unit,
    private val isDebitPinEnable:Boolean
) : PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        // With isDebitPinEnable set, buttons 1 to 4 mean cash, debit, credit and none. Without it,
        // 2 means credit and 3 means none. Other button numbers call no handler.
        when (response.ButtonNum) {
            "1" -> handler(MPPaymentButtonType.CASH)
            "2" -> if (isDebitPinEnable) handler(MPPaymentButtonType.DEBITCARD) else handler(
                MPPaymentButtonType.CREDITCARD
            )
            "3" -> if (isDebitPinEnable) handler(MPPaymentButtonType.CREDITCARD) else handler(
                MPPaymentButtonType.NONE
            )
            "4" -> handler(MPPaymentButtonType.NONE)
        }
    }

    override fun onPaxCancelled() {
        handler(MPPaymentButtonType.NONE)
    }

    override fun onCommError(response: PaymentResponse) {
        handler(MPPaymentButtonType.NONE)
    }

    override fun onPaymentResponse(response: Any?) {
        super.onPaymentResponse(response)
        MPPaxHelperManager.currentPOSLink = null
    }
}
