/*
 * Maps the receipt-choice button pressed on the PAX terminal to a ReceiptOptions value. The email
 * and SMS choices first open the matching entry prompt and then report the address collected
 * there. The print and no-receipt choices report at once with an empty string.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.ReceiptOptions
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class ReceiptOptionsPaxListener(
    private val callback: (ReceiptOptions, String) -> Unit
) : PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        // Any button number other than 1 to 4 falls through without calling the callback.
        when (response.ButtonNum) {
            "1" -> MPPaxHelperManager.showEnterEmailPromptOnPax {
                callback.invoke(ReceiptOptions.EMAIL, it)
            }

            "2" -> MPPaxHelperManager.showEnterSMSPromptOnPax {
                callback.invoke(ReceiptOptions.SMS, it)
            }

            "3" -> callback.invoke(ReceiptOptions.PRINT, "")
            "4" -> callback.invoke(ReceiptOptions.NO_RECEIPT, "")
        }
    }

    override fun onPaymentResponse(response: Any?) {
        super.onPaymentResponse(response)
        MPPaxHelperManager.currentPOSLink = null
    }

    override fun onCommError(response: PaymentResponse) {}

    override fun onPaxCancelled() {}
}
