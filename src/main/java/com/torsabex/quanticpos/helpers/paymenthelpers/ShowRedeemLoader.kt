/*
 * Shows the shared loader with the localized payment-wait text followed by an ellipsis.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

internal fun showRedeemLoader() {
    QMessage.showLoader("${localizedString(R.string.please_wait_while_paying)}...")
}
