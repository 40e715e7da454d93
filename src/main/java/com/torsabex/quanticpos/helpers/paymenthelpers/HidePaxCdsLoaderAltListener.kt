/*
 * Its onPositive hides the internal CDS loader through MPCDSManager, the same as
 * HidePaxCdsLoaderListener.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager

class HidePaxCdsLoaderAltListener() : CommonListeners {

    override fun onPositive() {
        MPCDSManager.hideInternalCDSLoader()
    }
}
