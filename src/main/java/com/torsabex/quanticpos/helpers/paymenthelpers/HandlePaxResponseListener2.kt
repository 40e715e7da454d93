/*
 * Provides a callback whose positive action only hides the internal CDS loader; other
 * CommonListeners callbacks keep their defaults.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.cds.MPCDSManager

class HandlePaxResponseListener2 : CommonListeners {
    override fun onPositive() {
        MPCDSManager.hideInternalCDSLoader()
    }
}
