/*
 * Confirms a dialog: a positive answer prints the refund for the stored transaction with the flag
 * set to true, and does nothing once the weak reference is cleared.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.MPTransactionObject

class ShowChangeAmountPopupForRefundListener(val transactionModel: MPTransactionObject) :
    CommonListeners {
    override fun onPositive() {
        MPExecutionManager.weakSelf.get()?.printForRefund(transactionModel,true)
    }
}
