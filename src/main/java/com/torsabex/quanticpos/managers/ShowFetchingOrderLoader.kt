/*
 * Shows the loader with the localized fetching-order text and an ellipsis, without a cancel
 * listener.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

fun showFetchingOrderLoader() {
    QMessage.showLoader(
        "${localizedString(R.string.fetching_order)}..."
    )
}
