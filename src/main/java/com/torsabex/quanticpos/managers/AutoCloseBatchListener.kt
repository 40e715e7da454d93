/*
 * Reacts to a finished batch-total calculation by showing a closing-batch loader and starting an
 * automatic batch close on the gateway that the stored CBPaymentGateway names. MPBatchCloseManager
 * drives it through onBatchCalculated as a BatchCloseListener. Each branch passes the optional
 * Context and MPBatchCloseType.AUTO back to a gateway-specific method of that manager. The Magensa
 * branch takes neither.
 */
package com.torsabex.quanticpos.managers

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPBatchCloseType
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

class CheckForAutoCloseBatchListener(
    private val cbPaymentGateway: CBPaymentGateway, private val ctx: Context?
) : MPBatchCloseManager.BatchCloseListener {
    /**
     * batchTotal is not read, and the gateway name alone picks the branch. A name that matches no
     * case starts no close but still reaches setBatchCloseCalendar.
     */
    override fun onBatchCalculated(batchTotal: Double) {
        QMessage.showLoader(localizedString(R.string.closing_batch))
        when (cbPaymentGateway.name) {
            MPPaymentGateway.PAX.rawValue, MPPaymentGateway.DIRECT_PAX.rawValue -> MPBatchCloseManager.startClosingBatchOnPax(
                ctx, MPBatchCloseType.AUTO
            )

            MPPaymentGateway.CARDCONNECT.rawValue -> MPBatchCloseManager.startClosingBatchOnCardConnect(
                ctx, MPBatchCloseType.AUTO
            )

            MPPaymentGateway.AMP.rawValue -> MPBatchCloseManager.startClosingBatchOnAMP(
                ctx, MPBatchCloseType.AUTO
            )

            MPPaymentGateway.POSITIVEWEBLINK.rawValue -> MPBatchCloseManager.startClosingBatchOnPositiveWeblink(
                ctx, MPBatchCloseType.AUTO
            )

            MPPaymentGateway.QUEST.rawValue -> MPBatchCloseManager.startClosingBatchOnQuest(
                ctx, MPBatchCloseType.AUTO
            )

            MPPaymentGateway.VALOR.rawValue -> MPBatchCloseManager.startClosingBatchOnValor(
                ctx, MPBatchCloseType.AUTO
            )

            MPPaymentGateway.DEJAVOO.rawValue -> MPBatchCloseManager.startClosingBatchOnDejavoo(
                ctx, MPBatchCloseType.AUTO
            )

            MPPaymentGateway.MAGENSA.rawValue -> MPBatchCloseManager.requestToCaptureAllForMagensa()
        }
        MPBatchCloseManager.setBatchCloseCalendar()
    }
}
