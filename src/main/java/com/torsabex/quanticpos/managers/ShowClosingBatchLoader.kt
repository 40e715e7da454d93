/*
 * Shows the closing-batch loader with no cancel listener attached.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

internal fun showClosingBatchLoader() {
    QMessage.showLoader(localizedString(R.string.closing_batch))
}
