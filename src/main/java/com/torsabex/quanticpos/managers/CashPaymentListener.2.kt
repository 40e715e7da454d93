package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.MPPaymentRequestObject

internal class CashPaymentListener(
    private val payRequest: MPPaymentRequestObject,
    private val donation: Double
) : CommonListeners {
    override fun onPositive() {
        // The donation is kept as a round-up with no surcharge.
        payRequest.charityRoundUp = donation
        payRequest.charitySurcharge = 0.0
        MPPaymentManager.performCashPaymentWithoutCharity(payRequest)
    }

    override fun onNegative() {
        // Declining resets the entered amount to zero and refreshes the tendered display.
        MPPaymentManager.setEnteredAmount(0.0)
        MPPaymentManager.refreshPayScreenTenderedAmount()
    }
}
