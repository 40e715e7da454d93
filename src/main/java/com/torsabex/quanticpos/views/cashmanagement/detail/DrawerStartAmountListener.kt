/*
 * Applies an amount entered for the drawer's starting cash to the screen field and, when a current
 * drawer start exists, to that record and its stored document, then refreshes the start time and
 * bottom totals.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.managers.MPCashDrawerManager

class DrawerStartAmountListener(val screen : MPCashDrawerDetailScreenView) :
    AmountListener {
    override fun onAmountEnter(amount: Double) {
        screen.txtVwAmount.setText(amount.getAmountWithCurrency())
        screen.txtVwAmount.editText.setSelection(screen.txtVwAmount.text.length)
        MPCashDrawerManager.currentCashDrawerStart?.let {
            it.amount = amount
            // A typed total replaces any per-denomination breakdown, so it is cleared both in
            // memory and in the stored document.
            it.tillBreakdown = null
            CouchbaseDBHelper.updateSelectedFieldInCashManagementDoc(
                it.cashManagementID,
                hashMapOf("amount" to amount, "tillBreakdown" to null)
            )
            screen.setDrawerStartTime()
            screen.refreshAllBottomCalculation()
        }
    }
}
