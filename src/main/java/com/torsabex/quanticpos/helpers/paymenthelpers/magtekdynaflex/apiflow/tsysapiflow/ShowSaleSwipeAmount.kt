/*
 * Shows the given sale swipe amount string in a debug toast.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.apiflow.tsysapiflow

import com.torsabex.quanticpos.helpers.QMessage

fun MPSyviviaTsysApiFlow.showSaleSwipeAmount(amount: String) {
    QMessage.showDebugToast("amount: $amount")
}
