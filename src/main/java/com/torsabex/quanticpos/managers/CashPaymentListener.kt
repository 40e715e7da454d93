package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.MPPaymentRequestObject

/**
 * Confirms a cash payment. With a [donation] the payment is made without the charity prompt and
 * the donation is kept as a round-up with no surcharge.
 */
class CashPaymentListener(private val mPaymentObject: MPPaymentRequestObject, private val donation: Double? = null) : CommonListeners {
    override fun onPositive() {
        if (donation == null) {
            MPPaymentManager.performCashPayment(mPaymentObject)
            return
        }
        mPaymentObject.charityRoundUp = donation
        mPaymentObject.charitySurcharge = 0.0
        MPPaymentManager.performCashPaymentWithoutCharity(mPaymentObject)
    }

    /**
     * Declining resets the entered amount to 0.0 and refreshes the pay screen's tendered amount.
     */
    override fun onNegative() {
        MPPaymentManager.setEnteredAmount(0.0)
        MPPaymentManager.refreshPayScreenTenderedAmount()
    }
}
