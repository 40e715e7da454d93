/*
 * Hides the internal CDS loader when onPositive fires; other callbacks keep what CommonListeners
 * defines.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager

class HidePaxCdsLoaderListener : CommonListeners {
    override fun onPositive() {
        MPCDSManager.hideInternalCDSLoader()
    }
}
