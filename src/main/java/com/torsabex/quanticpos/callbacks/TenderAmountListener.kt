/*
 * Reports change and tendered amounts plus a split dividend, with no-op defaults.
 */
package com.torsabex.quanticpos.callbacks

interface TenderAmountListener {
    fun onCloseDialog(){}
    fun onTenderedAmount(changeAmount: Double, tenderedAmount: Double, splitPaymentDividend: Int){}
}
