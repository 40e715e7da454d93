/*
 * Shows the shared loader with a fixed account-loading message.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage

internal fun showBalanceLoader() {
    QMessage.showLoader("Loading account...")
}
