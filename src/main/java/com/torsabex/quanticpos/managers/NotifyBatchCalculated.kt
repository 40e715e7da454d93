package com.torsabex.quanticpos.managers

internal fun notifyBatchCalculated(listener: MPBatchCloseManager.BatchCloseListener?) {
    // A null batch total is reported as 0.0. A null listener makes this do nothing.
    listener?.onBatchCalculated(MPBatchCloseManager.cbBatchClose.batchTotal ?: 0.0)
}
