/*
 * Collects an email address from the PAX terminal and passes it on only once it is valid. An
 * invalid entry shows an error dialog and opens the prompt again with the same callback, so the
 * loop repeats until a valid address arrives.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.isValidEmail
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class EnterEmailPaxListener(private val callback: (String) -> Unit) :
    PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        // Text is asserted non-null, so a response without text throws here.
        if (response.Text!!.isValidEmail()) {
            callback.invoke(response.Text)
        } else {
            MPDialogManager.showSmallMessageDialog(
                message = localizedString(R.string.please_enter_valid_email)
            )
            MPPaxHelperManager.showEnterEmailPromptOnPax(callback)
        }
    }

    override fun onPaymentResponse(response: Any?) {
        super.onPaymentResponse(response)
        MPPaxHelperManager.currentPOSLink = null
    }

    override fun onCommError(response: PaymentResponse) {}

    override fun onPaxCancelled() {}
}
