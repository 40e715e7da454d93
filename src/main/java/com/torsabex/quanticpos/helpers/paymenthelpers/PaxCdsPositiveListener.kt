/*
 * Implements CommonListeners so that its positive callback hides the internal CDS loader.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager

internal class PaxCdsPositiveListener : CommonListeners {
    override fun onPositive() {
        MPCDSManager.hideInternalCDSLoader()
    }
}
