/*
 * Sale-screen callbacks whose empty default bodies make overriding each one optional.
 */
package com.torsabex.quanticpos.views.sale

import android.view.View

interface SaleListeners {
    fun onDrawerClicked() {}
    fun onPrintLastCheck(view: View) {}
    fun onCashDrawerClicker() {}
}
