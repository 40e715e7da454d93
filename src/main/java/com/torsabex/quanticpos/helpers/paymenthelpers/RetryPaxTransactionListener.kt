/*
 * Both answers clear transaction mode first. A positive answer asks the wrapped listener to retry.
 * A negative one also detaches the PAX listener and hides the CDS loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.PaxGatewayListener
import com.torsabex.quanticpos.cds.MPCDSManager

class RetryPaxTransactionListener(
    private val listener: PaxGatewayListener,
) : CommonListeners {
    override fun onPositive() {
        MPPaxHelperManager.setInTransactionMode(false)
        listener.onRetryTransaction()
    }

    override fun onNegative() {
        MPPaxHelperManager.setInTransactionMode(false)
        MPPaxHelperManager.setPaxListner(null)
        MPCDSManager.hideInternalCDSLoader()
    }
}
