package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager

/**
 * Positive button closes the CDS loader that PaxConnectErrorHandler opened with the failure message.
 */
internal class PaxConnectErrorDialogListener : CommonListeners {
    override fun onPositive() {
        MPCDSManager.hideInternalCDSLoader()
    }
}
