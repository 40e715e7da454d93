/*
 * Starts an automatic batch close as soon as a batch total arrives. It posts the closing loader to
 * the main thread, marks a close as in progress on the shared MPBatchCloseManager flag, and then
 * hands off to the start routine that matches the name of the credit payment gateway. Each start
 * routine except Magensa's gets a null listener and the AUTO type.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPPaymentGateway

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CloseBatchNowListener : MPBatchCloseManager.BatchCloseListener {
    /** The loader that the other close listeners show once the batch is calculated. */
    private fun batchCalculatedCoroutine() {
        QMessage.showLoader(localizedString(R.string.closing_batch))
    }

    /**
     * batchTotal is not used, and the loader launch is only posted, so the flag below is set and a
     * gateway may start before the loader appears.
     */
    override fun onBatchCalculated(batchTotal: Double) {
        CoroutineScope(Dispatchers.Main).launch {
            batchCalculatedCoroutine()
        }
        // Set before any close starts, so retryAutoBatchCloseForFailedBatchTask sees a close in progress and
        // skips its retry.
        MPBatchCloseManager.isClosingBatch = true
        // The gateway name is compared with each MPPaymentGateway rawValue: PAX and DIRECT_PAX
        // share one routine, MAGENSA takes the capture request, and a name matching no branch
        // starts nothing.
        MPPaymentGatewayManager.getCreditPaymentGateway()?.let {
            when (it.name) {
                MPPaymentGateway.PAX.rawValue, MPPaymentGateway.DIRECT_PAX.rawValue -> MPBatchCloseManager.startClosingBatchOnPax(
                    null,
                    MPBatchCloseType.AUTO
                )

                MPPaymentGateway.CARDCONNECT.rawValue -> MPBatchCloseManager.startClosingBatchOnCardConnect(
                    null,
                    MPBatchCloseType.AUTO
                )

                MPPaymentGateway.AMP.rawValue -> MPBatchCloseManager.startClosingBatchOnAMP(
                    null,
                    MPBatchCloseType.AUTO
                )

                MPPaymentGateway.POSITIVEWEBLINK.rawValue -> MPBatchCloseManager.startClosingBatchOnPositiveWeblink(
                    null,
                    MPBatchCloseType.AUTO
                )

                MPPaymentGateway.QUEST.rawValue -> MPBatchCloseManager.startClosingBatchOnQuest(
                    null,
                    MPBatchCloseType.AUTO
                )

                MPPaymentGateway.DEJAVOO.rawValue -> MPBatchCloseManager.startClosingBatchOnDejavoo(
                    null,
                    MPBatchCloseType.AUTO
                )

                MPPaymentGateway.MAGENSA.rawValue -> MPBatchCloseManager.requestToCaptureAllForMagensa()
            }
        }
    }
}
