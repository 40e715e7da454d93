/*
 * Provides a dialog callback whose positive action hides the internal CDS loader; other callbacks
 * keep their defaults.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager

class ManagePaxPaymentRequestCancelledListener : CommonListeners {
    override fun onPositive() {
        MPCDSManager.hideInternalCDSLoader()
    }
}
