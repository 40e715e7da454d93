package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.MPPaymentRequestObject

class CashPaymentListener(private val mPaymentObject: MPPaymentRequestObject) : CommonListeners {
    override fun onPositive() {
        MPPaymentManager.performCashPayment(mPaymentObject)
    }

    /**
     * Declining resets the entered amount to 0.0 and refreshes the pay screen's tendered amount.
     */
    override fun onNegative() {
        MPPaymentManager.setEnteredAmount(0.0)
        MPPaymentManager.refreshPayScreenTenderedAmount()
    }
}
