/*
 * Shows the loader with a fixed pairing message, without switching dispatchers.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.QMessage

internal suspend fun pairLoaderBlock() {
    QMessage.showLoader("Pairing reader...")
}
