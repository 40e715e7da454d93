/*
 * Converts PAX terminal callbacks into a pay type for the handler. In a manage response, button
 * numbers 1, 2 and 3 map to cash, credit card and none, and any other number leaves the handler
 * uncalled. Cancellation and communication errors both report none.
 */
package com.torsabex.quanticpos.views.pay

import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.pax.poslink.ManageResponse
import com.pax.poslink.PaymentResponse

class PayTypeGatewayListener(private val handler: (MPOrderPayType)->Unit) : PaxGatewayListener {

    override fun onPaxManageResponse(response: ManageResponse) {
        when (response.ButtonNum) {
            "1" -> { // Cash
                handler(MPOrderPayType.CASH)
            }
            "2" -> { // Credit card
                handler(MPOrderPayType.CREDIT_CARD)
            }
            "3" -> { // No pay type
                handler(MPOrderPayType.NONE)
            }
            else -> {
            }
        }
    }

    override fun onPaxCancelled() {
        handler(MPOrderPayType.NONE)
    }

    override fun onCommError(response: PaymentResponse) {
        // Communication error: no pay type selected
        handler(MPOrderPayType.NONE)
    }
}
