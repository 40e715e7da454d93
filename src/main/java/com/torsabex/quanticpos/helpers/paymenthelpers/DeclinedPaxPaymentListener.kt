/*
 * Reacts to the choices after a declined PAX payment. Each path turns transaction mode off before
 * it notifies the gateway listener.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager

class DeclinedPaxPaymentListener(private val listener: PaxGatewayListener) : CommonListeners {
    override fun onPositive() {
        MPPaxHelperManager.setInTransactionMode(false)
        listener.onRetryTransaction()
    }

    override fun onNegative() {
        MPPaxHelperManager.setInTransactionMode(false)
        // Cancellation is reported before the stored PAX listener is cleared.
        listener.onPaxCancelled()
        MPPaxHelperManager.setPaxListner(null)
        // Only this path hides the internal CDS loader; the back-click path leaves it showing.
        MPCDSManager.hideInternalCDSLoader()
    }

    override fun onBackClicked() {
        MPPaxHelperManager.setInTransactionMode(false)
        listener.onPaxCancelled()
        MPPaxHelperManager.setPaxListner(null)
    }
}
