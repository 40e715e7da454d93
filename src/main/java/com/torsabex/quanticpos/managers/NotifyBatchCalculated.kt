package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

internal fun notifyBatchCloseDone(listener: MPBatchCloseManager.BatchCloseListener?) {
    // A null batch total is reported as 0.0. A null listener makes this do nothing.
    listener?.onBatchCalculated(MPBatchCloseManager.cbBatchClose.batchTotal ?: 0.0)
}

/** While the totals are calculated (calculateBatchTotals with showLoader), the loader shows. */
internal fun notifyLoading(listener: MPBatchCloseManager.BatchCloseListener?) {
    QMessage.showLoader(localizedString(R.string.calculating))
}
