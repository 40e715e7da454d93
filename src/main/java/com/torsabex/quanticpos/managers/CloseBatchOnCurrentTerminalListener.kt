/*
 * When the batch total is ready, shows a closing-batch loader and starts a ONE_SHOT batch close
 * through startClosingBatchOnPax. The total itself is not used.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

internal class CloseBatchOnCurrentTerminalListener : MPBatchCloseManager.BatchCloseListener {
    override fun onBatchCalculated(batchTotal: Double) {
        QMessage.showLoader(localizedString(R.string.closing_batch))
        MPBatchCloseManager.startClosingBatchOnPax(null, MPBatchCloseType.ONE_SHOT)
    }
}
