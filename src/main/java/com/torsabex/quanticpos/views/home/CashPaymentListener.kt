/*
 * Starts a cash transaction on the order fragment only when the callback reports failure; a
 * success result does nothing.
 */
package com.torsabex.quanticpos.views.home

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.helpers.MPOrderPayType

class CashPaymentListener(private val fragment: MPOrderFragment) : CommonListeners {
    override fun onCommonCallback(isSuccess: Boolean) {
        if (!isSuccess) {
            fragment.onStartTransaction(MPOrderPayType.CASH)
        }
    }
}
